/*
 * Lists local albums in a RecyclerView, with one row per key of a map from album name to file
 * paths and a final tile that opens Google Photos. Positions map to album names through the map's
 * key-set iteration order, so getItemViewType and onBindViewHolder agree only while the map stays
 * unchanged. Each album row shows its name, its file count and up to nine thumbnails, which Glide
 * loads from local files into a FlexboxLayout and which are sized by how many files the album
 * holds. Clicks go to the OnAlbumItemClickListener passed in: an album row reports its name and
 * path list, and the last tile reports a Google Photos request.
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
import java.util.HashMap;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of album rows, which are every position before mData.size().
     */
    private final int ALLBUM_ITEM_VIEWTYPE = 0;
    /**
     * View type of the single trailing tile, which sits at position mData.size().
     */
    private final int GOOGLEPHOTO_VIEWTYPE = 1;

    private Context mContext;
    private HashMap<String, ArrayList<String>> mData;
    private OnAlbumItemClickListener mListener;
    /**
     * Thumbnail side in dp for albums with at most two files; larger albums use a half or a third
     * of it.
     */
    private int mSizeImagesItem = 70;
    private String textOptionsBack;

    public AlbumAdapter(Context mContext, HashMap<String, ArrayList<String>> mData, OnAlbumItemClickListener mListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.mListener = mListener;
        textOptionsBack = mContext.getResources().getString(R.string.option_back);
    }

    @Override
    public int getItemCount() {
        // An empty map yields no rows at all, not even the Google Photos tile; otherwise one extra
        // position is added for that tile, e.g. 4 albums give 5 positions.
        return mData.isEmpty() ? 0 : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size()) {
            return GOOGLEPHOTO_VIEWTYPE;
        } else {
            return ALLBUM_ITEM_VIEWTYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ALLBUM_ITEM_VIEWTYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);

            return new AlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_album_open_google_image, parent, false);

            return new GooglePhotoItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The trailing tile needs no binding here because its click handler is set once in its
        // view holder.
        if (position < mData.size()) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;

            // The position indexes into the key set's iteration order, which for a HashMap is
            // neither alphabetical nor insertion order but stays stable while the map is
            // unchanged.
            final String albumName = (String) mData.keySet().toArray()[position];

            albumViewHolder.mTxtAlbumName.setText(albumName);
            // The count covers every path in the album, not just the nine or fewer thumbnails
            // drawn.
            albumViewHolder.mTxtNumberOfFiles.setText(String.valueOf(mData.get(albumName).size()));

            renderAlbumThumnails(mData.get(albumName), albumViewHolder.mFlexboxAlbum);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list again at click time, so the listener receives the map's
                    // current list for that name.
                    mListener.onItemAlbumClick(albumName, mData.get(albumName));
                }
            });
        }
    }

    /**
     * Rebuilds the thumbnail grid on every bind: removeAllViews clears views left over from a
     * recycled row before at most nine new cells are inflated.
     */
    private void renderAlbumThumnails(ArrayList<String> listThumnail, FlexboxLayout albumLayout) {
        albumLayout.removeAllViews();
        int numberItemInList = listThumnail.size();
        int counter = 0;

        for (String urlImage : listThumnail) {
            if (counter == 9) {
                break;
            } // chi hien thi 9 thumnails cua moi album

            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_of_item_album, albumLayout, false);

            ImageView imgThumnail = itemView.findViewById(R.id.img_thumnail_album);
            ImageView imgPlay = itemView.findViewById(R.id.img_play_album);

            // Any path containing ".mp4" anywhere is treated as a video and gets the play overlay.
            if (urlImage.contains(".mp4")) {
                imgPlay.setVisibility(View.VISIBLE);
            }

            // Center-crops into the cell, caches the decoded resource on disk and shows the
            // placeholder drawable if the file cannot be loaded.
            RequestOptions requestOptions = RequestOptions.centerCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.img_placeholder)
                    .skipMemoryCache(false);

            // Loads the path as a local file URI; thumbnail(0.1f) first shows a tenth-size version
            // while the full image decodes.
            Glide.with(mContext)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(Uri.fromFile(new File(urlImage)))
                    .thumbnail(0.1f)
                    .into(imgThumnail);

            int sizePX = 0;

            // Cell size depends on the album's total count, not on the nine drawn: 2 files give 70
            // dp, 5 give 35 dp, and 12 give 23 dp because 70 / 3 truncates.
            if (numberItemInList <= 2) {
                sizePX += mSizeImagesItem;
            } else if (numberItemInList > 2 && numberItemInList <= 9) {
                sizePX += (mSizeImagesItem / 2);
            } else if (numberItemInList > 9) {
                sizePX += (mSizeImagesItem / 3);
            }

            // Converts the dp size to pixels for both width and height, so each cell is square.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(GalleryUtils.convertDpToPixel(sizePX), GalleryUtils.convertDpToPixel(sizePX));

            albumLayout.addView(itemView, layoutParams);

            counter++;
        }
    }

    /**
     * Holds the grid, name and count views of one album row for reuse across binds.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        FlexboxLayout mFlexboxAlbum;
        TextView mTxtAlbumName;
        TextView mTxtNumberOfFiles;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            mFlexboxAlbum = itemView.findViewById(R.id.flexboxlayout_album);
            mTxtAlbumName = itemView.findViewById(R.id.txt_album_name);
            mTxtNumberOfFiles = itemView.findViewById(R.id.txt_count_file_in_album);
        }
    }

    class GooglePhotoItemViewHolder extends RecyclerView.ViewHolder {

        public GooglePhotoItemViewHolder(View itemView) {
            super(itemView);

            // The click handler is attached once here because this tile carries no per-position
            // data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onGooglePhotoClick();
                }
            });
        }
    }

    /**
     * Callbacks implemented by the adapter's owner; both run on the main thread from view clicks.
     */
    public interface OnAlbumItemClickListener {
        void onItemAlbumClick(String albumName, ArrayList<String> listImages);

        void onGooglePhotoClick();
    }
}
