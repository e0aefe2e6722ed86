/*
 * Shows images and videos grouped by date in a vertical list. It shows either the whole gallery or
 * only the paths of one album passed in the arguments, and it restores a previously selected set
 * of paths. When the adapter asks for the camera, a temporary JPEG is created under the MelveRix
 * folder on external storage and the capture intent writes into it. A successful result triggers a
 * media scan, sends the path to the host activity and reloads the gallery once the scan completes.
 * capturedPhotoFilePath carries the file path from captureImage to the result handling, and the
 * host must implement OnSendUriCaptureToActivity.
 */
package com.melverix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melverix.R;
import com.melverix.adapter.ImagesVideosAdapter;
import com.melverix.model.ImageVideoModel;
import com.melverix.util.GalleryUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

public class ImagesVideosFragment extends Fragment
    implements ImagesVideosAdapter.OnOpenCamera {

  private static final String ARGUMENT_IS_ON_ALBUM = "isOnAlbum";
  private static final String ARGUMENT_URLS_INSIDE_ALBUM =
      "urlsInsideAlbum"; // if user click on Album, get urls of this folder
  private static final String ARGUMENT_REMEMBER = "urlsRemember";

  private final int REQUEST_IMAGE_CAPTURE = 999;
  private ImagesVideosAdapter mAdapter;

  private RecyclerView mRecyclerViewImagesVideos;
  private Map<String, ArrayList<String>> mData;

  private boolean isOnAlbum;
  private OnSendUriCaptureToActivity mListener;
  private String capturedPhotoFilePath = "";

  /**
   * urlList may be null when isOnAlbum is false, since it is read only in album mode; urlSet is
   * stored as a Serializable and gives the adapter its already selected paths.
   */
  public static ImagesVideosFragment newInstance(
      boolean isOnAlbum,
      @Nullable ArrayList<String> urlList,
      TreeSet<String> urlSet) {
    ImagesVideosFragment fragment = new ImagesVideosFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARGUMENT_IS_ON_ALBUM, isOnAlbum);
    args.putStringArrayList(ARGUMENT_URLS_INSIDE_ALBUM, urlList);
    args.putSerializable(ARGUMENT_REMEMBER, urlSet);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mListener = (OnSendUriCaptureToActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_images, container, false);
    initView(root);
    return root;
  }

  private void initView(View root) {
    mRecyclerViewImagesVideos = root.findViewById(R.id.recyclerview_show_all_images);

    if (getArguments() != null) {
      isOnAlbum = getArguments().getBoolean(ARGUMENT_IS_ON_ALBUM);
      if (isOnAlbum) {
        // Album mode builds the date groups from the given paths instead of querying the whole
        // gallery.
        mData = getMapDataFromUrls(getArguments().getStringArrayList(ARGUMENT_URLS_INSIDE_ALBUM));

      } else {
        mData = GalleryUtils.getAllImageVideosOfGallery(getActivity());
      }

      setAdapter(
          mData,
          isOnAlbum,
          (TreeSet<String>) getArguments().getSerializable(ARGUMENT_REMEMBER));
    }
  }

  /**
   * Returns the adapter's current selection; mAdapter is set only after initView has run with
   * arguments present.
   */
  public TreeSet<String> getUrls() {
    return this.mAdapter.getmUrlSelectedSet();
  }

  private Map<String, ArrayList<String>> getMapDataFromUrls(ArrayList<String> urlList) {
    TreeSet<String> mapKey = new TreeSet<>();
    ArrayList<ImageVideoModel> urlModels = new ArrayList<>();

    for (String url : urlList) {
      File file = new File(url);
      // File.lastModified returns 0 for a path that does not exist, so such entries still get a
      // date key.
      long lastModified = file.lastModified();

      // Pads a 7-character date string to 8 characters, so that every key has the same length and
      // the keys compare position by position when the TreeSet sorts them as strings.
      if (GalleryUtils.convertLongTimeFormatToString(lastModified).length() == 7) { // pad to 8 characters with a leading zero
        mapKey.add("0" + GalleryUtils.convertLongTimeFormatToString(lastModified));

        urlModels.add(
            new ImageVideoModel(
                url, "0" + GalleryUtils.convertLongTimeFormatToString(lastModified)));

      } else {
        mapKey.add(GalleryUtils.convertLongTimeFormatToString(lastModified));
        urlModels.add(
            new ImageVideoModel(
                url, GalleryUtils.convertLongTimeFormatToString(lastModified)));
      }
    }

    // The sorted keys and the path/date models are combined by GroupFileByDate into the map the
    // adapter displays.
    return GalleryUtils.GroupFileByDate(mapKey, urlModels);
  }

  private void setAdapter(
      Map<String, ArrayList<String>> mapData, boolean isOnAlbum, TreeSet<String> setData) {
    mAdapter = new ImagesVideosAdapter(getContext(), mapData, this, isOnAlbum, setData);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerViewImagesVideos.setLayoutManager(layoutManager);
    mRecyclerViewImagesVideos.setAdapter(mAdapter);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {}

  @Override
  public void intentCamera() {
    captureImage();
  }

  void captureImage() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // If creating the file fails, the camera is not started.
    File imageFile;
    try {
      imageFile = createTemporaryFile("tmp_img_", ".jpg");
      // Saved before the camera starts because the result intent is not read for the path;
      // notifyMediaStoreScanner scans and reports this field.
      capturedPhotoFilePath = imageFile.getAbsolutePath();
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      // These extras ask for the back-facing camera (facing 0, front camera false); the older
      // branch sets only the facing extra.
      intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
      intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 0);
      intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);

    } else {
      intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
    }


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Context context = getActivity();

      if (context != null) {
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                context, context.getPackageName() + ".provider", imageFile));
      }

    } else {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
    }
    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
      notifyMediaStoreScanner();
    }
  }

  private void notifyMediaStoreScanner() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      try {
        File file = new File(capturedPhotoFilePath);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        localIntent.setData(Uri.fromFile(file));
        Log.e("URI_CAPTURE", Uri.fromFile(file).toString());
        getActivity().sendBroadcast(localIntent);
        // Pre-N devices also get the scan-file and media-mounted broadcasts; a failure there is
        // only logged, and the scanFile call below still runs.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }
    MediaScannerConnection.scanFile(
        getContext(),
        new String[] {capturedPhotoFilePath},
        null,
        new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(String path, Uri uri) {
            // Runs once the scanner has indexed the new photo, so the reloaded gallery can include
            // it.
            reloadData();
          }
        });

    // The host is told the path right away, without waiting for the scan callback.
    mListener.getUriFromCaptured(capturedPhotoFilePath);
  }

  // Runs on the scanner's thread, and the fragment may have left its activity by then.
  private void reloadData() {
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Reloads the whole gallery, not an album's paths, whatever isOnAlbum is, and replaces the
        // adapter's items.
        mData = GalleryUtils.getAllImageVideosOfGallery(activity);
        mAdapter.setItems(mData);
      }
    });
  }

  private File createTemporaryFile(String part, String ext) throws IOException {
    File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MelveRix/");
    if (!tempDir.exists()) {
      // The result of mkdirs is not checked; if the folder still cannot be created, createTempFile
      // throws IOException and captureImage returns without starting the camera.
      tempDir.mkdirs();
    }
    // The file name is the prefix, a generated unique part and the extension, and the file is
    // created empty so the camera app can write into it.
    return File.createTempFile(part, ext, tempDir);
  }


  public interface OnSendUriCaptureToActivity {
    void getUriFromCaptured(String uri);
  }
}
