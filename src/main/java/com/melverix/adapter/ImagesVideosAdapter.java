/*
 * Shows local images and videos grouped by date, with a date header row and a thumbnail grid row
 * for each key of the map, and an optional leading camera button. mIsOnAlbum decides the layout:
 * when false, position 0 is the camera button and dates start at position 1; when true, dates
 * start at position 0. Selection lives in a static TreeSet shared by all instances, which each
 * constructor replaces. Tapping a thumbnail toggles its check mark, reports the path to the
 * OnCheckSelectedList that the Context must implement, and then enables or disables through the
 * same callback depending on whether the set is empty. setItems swaps the map and redraws every
 * row.
 */
package com.melverix.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.melverix.R;
import com.melverix.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeSet;

public class ImagesVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: 0 is the camera button, 1 a date header and 2 the thumbnail grid of that date.
     */
    private final int TIME_HEADER_VIEWTYPE = 1;
    private final int OTHER_ITEM_VIEWTYPE = 2;
    private final int BUTTON_OPEN_CAMERA_VIEWTYPE = 0;

    private Map<String, ArrayList<String>> mItems;

    /**
     * Static, so its contents outlive the adapter and are seen by every instance; the constructor
     * points it at the caller's set or at a new empty one.
     */
    private static TreeSet<String> mUrlSelectedSet;

    private Context mContext;
    /**
     * Side of each thumbnail cell in dp.
     */
    private int mImagesItemSize = 100;
    private OnOpenCamera mListener;
    private boolean mIsOnAlbum;
    private OnCheckSelectedList mCheck;

    public ImagesVideosAdapter(Context context, Map<String, ArrayList<String>> list, OnOpenCamera listener, boolean isOnAlbum, TreeSet<String> urlSelected) {

        this.mContext = context;
        this.mItems = list;
        this.mListener = listener;
        this.mIsOnAlbum = isOnAlbum;
        // Requires the Context to implement OnCheckSelectedList; any other Context makes this cast
        // throw ClassCastException.
        this.mCheck = (OnCheckSelectedList) context;

        if (urlSelected != null) {
            mUrlSelectedSet = urlSelected;
        } else {
            mUrlSelectedSet = new TreeSet<>();
        }

    }

    public void setItems(Map<String, ArrayList<String>> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the set itself rather than a copy, so changes made by the caller show up in later
     * binds.
     */
    public TreeSet<String> getmUrlSelectedSet() {
        return mUrlSelectedSet;
    }

    @Override
    public int getItemCount() {
        // Two rows per date, plus one for the camera button outside albums: 3 dates give 6
        // positions inside an album and 7 outside.
        return mIsOnAlbum ? mItems.size() * 2 : mItems.size() * 2 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Outside an album the camera row shifts everything by one, so odd positions are headers
        // and even ones grids: 1 is a header, 2 a grid, 3 a header.
        if (!mIsOnAlbum) {
            if (position == 0) {
                return BUTTON_OPEN_CAMERA_VIEWTYPE;
            } else {
                return position % 2 == 0 ? OTHER_ITEM_VIEWTYPE : TIME_HEADER_VIEWTYPE;
            }
        } else {
            // Inside an album even positions are headers and odd ones grids: 0 is a header, 1 a
            // grid, 2 a header.
            return position % 2 == 0 ? TIME_HEADER_VIEWTYPE : OTHER_ITEM_VIEWTYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TIME_HEADER_VIEWTYPE) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            return new TimeHeaderViewHolder(inflater.inflate(R.layout.item_time_header, parent, false));
        } else if (viewType == OTHER_ITEM_VIEWTYPE) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            return new ImagesVideoViewHolder(inflater.inflate(R.layout.item_images_videos, parent, false));
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            return new ButtonOpenCameraViewHolder(inflater.inflate(R.layout.item_open_camera, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 outside an album is the camera button, whose listener only asks OnOpenCamera
        // to start the camera.
        if (position == 0 && !mIsOnAlbum) {
            ((ButtonOpenCameraViewHolder) holder).imgOpenCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.intentCamera();
                }
            });
        } else {
            // Both rows of one date share an index: outside an album, positions 1 and 2 give
            // (p-1)/2 = 0 and positions 3 and 4 give 1; inside, 0 and 1 give 0 and 2 and 3 give 1.
            int index = 0;
            if (!mIsOnAlbum) {
                index = (position - 1) / 2;
            } else {
                index = position / 2;
            }

            // The index follows the map's key-set iteration order, so the map must stay unchanged
            // between counting and binding.
            String key = (String) mItems.keySet().toArray()[index];

            // Keys need at least three "/"-separated parts, read as day, month and year, or
            // indexing splitTime throws ArrayIndexOutOfBoundsException; the list is looked up by
            // those first three parts only.
            String[] splitTime = key.split("/");
            String keyFinal = splitTime[0] + "/" + splitTime[1] + "/" + splitTime[2];

            ArrayList<String> list = mItems.get(keyFinal);

            if (holder instanceof TimeHeaderViewHolder) {
                TimeHeaderViewHolder viewHolders = (TimeHeaderViewHolder) holder;

                // The year appears only when the key's third part differs from the current
                // calendar year; keys from the current year show just month and day.
                if (!getCurrentYear().equals(splitTime[2])) {
                    viewHolders.txtTimeHeader.setText(splitTime[2] + " 년 " + splitTime[1] + " 월 " + splitTime[0] + " 일");
                } else {
                    viewHolders.txtTimeHeader.setText(splitTime[1] + " 월 " + splitTime[0] + " 일");
                }
            } else if (holder instanceof ImagesVideoViewHolder) {
                ImagesVideoViewHolder viewHolders = (ImagesVideoViewHolder) holder;

                renderListImagesVideos(list, viewHolders.mLayoutImagesVideos);
            }
        }
    }

    /**
     * Rebuilds the grid on each bind, clearing views left from a recycled row, and draws every
     * path of the date with no cap.
     */
    private void renderListImagesVideos(ArrayList<String> listUrlImagesVideos, FlexboxLayout layout) {
        layout.removeAllViews();

        for (String urlImagesVideos : listUrlImagesVideos) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_of_item_thumnails, layout, false);

            final ImageView imgThumnail = itemView.findViewById(R.id.img);
            ImageView imgPlay = itemView.findViewById(R.id.img_play);
            final ImageView imgSelected = itemView.findViewById(R.id.img_selected);

            // Paths containing ".mp4" get the play overlay.
            if (urlImagesVideos.contains(".mp4")) {
                imgPlay.setVisibility(View.VISIBLE);
            }

            // Paths already in the shared set start checked and dimmed to half opacity, so the
            // selection survives scrolling and rebinding.
            if (mUrlSelectedSet.contains(urlImagesVideos)) {
                imgSelected.setVisibility(View.VISIBLE);
                imgThumnail.setAlpha(0.5f);
            }

            final String url = urlImagesVideos;

            // Center-crops, caches the decoded resource on disk and shows the placeholder on load
            // failure; thumbnail(0.1f) shows a tenth-size preview first.
            RequestOptions requestOptions = RequestOptions.centerCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.img_placeholder)
                    .skipMemoryCache(false);

            Glide.with(mContext)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(Uri.fromFile(new File(urlImagesVideos)))
                    .thumbnail(0.1f)
                    .into(imgThumnail);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(GalleryUtils.convertDpToPixel(mImagesItemSize), GalleryUtils.convertDpToPixel(mImagesItemSize));

            layout.addView(itemView, layoutParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check mark's visibility, not the set, decides the toggle: unchecking
                    // restores full opacity and calls removeRemember, while checking dims the
                    // thumbnail and calls addRemember.
                    if (imgSelected.isShown()) {
                        imgThumnail.setAlpha(1f);
                        imgSelected.setVisibility(View.INVISIBLE);
                        mCheck.removeRemember(url);
                    } else {
                        imgThumnail.setAlpha(0.5f);
                        imgSelected.setVisibility(View.VISIBLE);
                        mCheck.addRemember(url);
                    }

                    // Checked after the callback, so the enable state reflects the set as it
                    // stands once addRemember or removeRemember has run; an empty set disables.
                    if (mUrlSelectedSet.size() > 0) {
                        mCheck.enable(true);
                    } else {
                        mCheck.enable(false);
                    }
                }
            });
        }
    }

    /**
     * Year from the device's default Calendar, as a string for comparison with the key's third
     * part.
     */
    private String getCurrentYear() {
        Calendar calendar = Calendar.getInstance();

        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    class TimeHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTimeHeader;

        public TimeHeaderViewHolder(View itemView) {
            super(itemView);

            txtTimeHeader = itemView.findViewById(R.id.txt_item_time_header);
        }
    }

    class ImagesVideoViewHolder extends RecyclerView.ViewHolder {

        FlexboxLayout mLayoutImagesVideos;

        public ImagesVideoViewHolder(View itemView) {
            super(itemView);

            mLayoutImagesVideos = itemView.findViewById(R.id.flexboxlayout_images_videos);
        }
    }

    class ButtonOpenCameraViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOpenCamera;

        public ButtonOpenCameraViewHolder(View itemView) {
            super(itemView);

            imgOpenCamera = itemView.findViewById(R.id.img_open_camera);
        }
    }

    public interface OnOpenCamera {
        void intentCamera();
    }

    /**
     * Selection callbacks, implemented by the Context passed to the constructor.
     */
    public interface OnCheckSelectedList {
        void addRemember(String url);

        void removeRemember(String url);

        void enable(boolean enable);
    }
}
