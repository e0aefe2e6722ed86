/*
 * Shows the device's image folders as a vertical list and passes the user's choices on to the host
 * activity. When the view is created, it loads a map of folder name to file paths from
 * GalleryUtils and gives it to AlbumAdapter, which calls back into this fragment. A folder click
 * sends the folder name and its paths to GalleryActivity. The photo-app entry either opens a
 * multi-select image picker in GOOGLE_PHOTO_PACKAGE or, when that package is absent, launches it
 * or its store page. Picked Uris come back through onActivityResult and go to the host, which must
 * implement OnSendURIFromGooglePhotoToActivity.
 */
package com.melverix.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melverix.R;
import com.melverix.adapter.AlbumAdapter;
import com.melverix.ui.activity.GalleryActivity;
import com.melverix.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class AlbumFragment extends Fragment implements AlbumAdapter.OnAlbumItemClickListener {


  private OnSendURIFromGooglePhotoToActivity mListener;
  private AlbumAdapter mAdapter;
  private RecyclerView mRecyclerViewAlbum;
  /**
   * Package name used both to test for the photo app and to build the store links in
   * launchNewActivity.
   */
  private final String GOOGLE_PHOTO_PACKAGE = "com.google.android.apps.photos";
  /**
   * Request code that onActivityResult matches so that it only handles results from the picker
   * launched here.
   */
  private final int REQUEST_PHOTO_FROM_GOOGLE_PHOTOS = 1212;

  public static AlbumFragment instance;

  /**
   * Returns the static instance when one is set, otherwise a newly constructed fragment.
   */
  public static AlbumFragment getInstance() {
    if (instance == null) {
      return new AlbumFragment();
    }
    return instance;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement OnSendURIFromGooglePhotoToActivity, otherwise this cast
    // throws ClassCastException during attach.
    mListener = (OnSendURIFromGooglePhotoToActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_album, container, false);
    initView(root);
    return root;
  }

  private void initView(View root) {
    HashMap<String, ArrayList<String>> mapData = GalleryUtils.getImageFolderList(getActivity());

    mRecyclerViewAlbum = root.findViewById(R.id.recyclerview_show_album);
    mAdapter = new AlbumAdapter(getContext(), mapData, this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerViewAlbum.setLayoutManager(layoutManager);
    mRecyclerViewAlbum.setAdapter(mAdapter);
  }

  /**
   * Merges two folder maps key by key, walking the union of keys in TreeSet order; for {a:[x]} and
   * {a:[y], b:[z]} the result is {a:[x,y], b:[z]}. When both maps hold a key, the list from
   * mapData1 gets mapData2's entries appended in place, so that first map's list is shared with
   * the result.
   */
  private HashMap<String, ArrayList<String>> group2MapByKey(
      HashMap<String, ArrayList<String>> mapData1,
      HashMap<String, ArrayList<String>> mapData2) {
    HashMap<String, ArrayList<String>> mapResult = new HashMap<>();

    TreeSet treeSetKeyMap = new TreeSet();
    treeSetKeyMap.addAll(mapData1.keySet());
    treeSetKeyMap.addAll(mapData2.keySet());
    for (Object key : treeSetKeyMap) {
      ArrayList val1 = mapData1.get(key);
      ArrayList val2 = mapData2.get(key);
      if (mapData1.keySet().contains(key) && mapData2.keySet().contains(key)) {
        val1.addAll(val2);
        mapResult.put(key.toString(), val1);
      } else {
        if (mapData1.keySet().contains(key) && !mapData2.keySet().contains(key)) {
          mapResult.put(key.toString(), val1);
        } else {
          if (!mapData1.keySet().contains(key) && mapData2.keySet().contains(key)) {
            mapResult.put(key.toString(), val2);
          }
        }
      }
    }
    return mapResult;
  }

  @Override
  public void onItemAlbumClick(String nameFolder, ArrayList<String> listPathFile) {
    // Assumes the hosting activity is a GalleryActivity; any other host makes this cast throw.
    GalleryActivity activity = (GalleryActivity)getActivity();
    activity.getIsOnAlbum(true, listPathFile, nameFolder);
  }

  @Override
  public void onGooglePhotoClick() {
    if (isPackageInstalled(GOOGLE_PHOTO_PACKAGE, getContext().getPackageManager())) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_PICK);
      // Allows several images to be picked, which is why the result is read as ClipData.
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      intent.setType("image/*");
      intent.setPackage(GOOGLE_PHOTO_PACKAGE);
      startActivityForResult(intent, REQUEST_PHOTO_FROM_GOOGLE_PHOTOS);

    } else {
      // Reached when the package is not installed, so launchNewActivity falls through to the store
      // links.
      launchNewActivity(getContext(), GOOGLE_PHOTO_PACKAGE);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_PHOTO_FROM_GOOGLE_PHOTOS && resultCode == Activity.RESULT_OK) {
      // The selected images are returned as clip data, or a single one as the data Uri
      ClipData cd = data.getClipData();
      if (cd == null && data.getData() != null) {
        cd = ClipData.newRawUri(null, data.getData());
      }
      // If the result carries neither clip data nor a data Uri, the listener receives null.
      mListener.getURIs(cd);
    }
  }

  public void launchNewActivity(Context context, String uriPackageName) {
    // getLaunchIntentForPackage returns null when the package has no launchable activity, which
    // sends control to the store fallback.
    Intent launchIntent = Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE ? null : context.getPackageManager().getLaunchIntentForPackage(uriPackageName);
    if (launchIntent == null) {
      try {
        launchIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when the given context is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setData(Uri.parse("market://details?id=" + uriPackageName));
        context.startActivity(launchIntent);
      } catch (ActivityNotFoundException anf) {
        // Runs when no app handles the market scheme, opening the same package page over https
        // instead.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + uriPackageName)));
      }
    } else {
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(launchIntent);
    }
  }

  private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
    try {
      // Only the exception matters here: getPackageGids throws NameNotFoundException for a package
      // that is not installed, and the returned ids are ignored.
      packageManager.getPackageGids(packagename);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public interface OnSendURIFromGooglePhotoToActivity {
    void getURIs(ClipData data);
  }
}
