/*
 * Hosts two interchangeable pages in one container, the dated photo grid and the album list, and
 * collects picks into one sorted set that is handed to every grid. Fragments report back through
 * the implemented callbacks: tile taps add or remove paths and switch Done on or off, the camera
 * adds its photo, and a Google Photos pick ends the activity at once. Done and Google Photos both
 * end through finishWith, which sets RESULT_OK with the list.
 */
package com.melverix.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.melverix.R;
import com.melverix.adapter.ImagesVideosAdapter;
import com.melverix.ui.fragment.AlbumFragment;
import com.melverix.ui.fragment.ImagesVideosFragment;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Picks photos from all photos by date, from an album, from the camera or from Google Photos, and
 * returns them in EXTRA_URLS: device paths, or the Uris that Google Photos gave.
 */
public class GalleryActivity extends AppCompatActivity implements
        AlbumFragment.OnSendURIFromGooglePhotoToActivity,
        ImagesVideosFragment.OnSendUriCaptureToActivity,
        ImagesVideosAdapter.OnCheckSelectedList {
    public static final String EXTRA_URLS = "urls";

    /** The selection, shared with every ImagesVideosFragment and its adapter. */
    private final TreeSet<String> mSelected = new TreeSet<>();
    private Button mBtnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mBtnDone = findViewById(R.id.btn_done);
        // Must come after findViewById because enable() uses mBtnDone. Done stays off until a
        // callback reports a selection.
        enable(false);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TreeSet yields paths in sorted order, not tap order: Camera/old.png comes
                // before Trip/old.png whichever was tapped first.
                finishWith(new ArrayList<>(mSelected));
            }
        });
        findViewById(R.id.btn_all_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(ImagesVideosFragment.newInstance(false, null, mSelected));
            }
        });
        findViewById(R.id.btn_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(AlbumFragment.getInstance());
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the last album page is popped, by back or by a tab switch, this restores
                // the app title that getIsOnAlbum replaced.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(R.string.app_name);
                }
            }
        });
        showFragment(ImagesVideosFragment.newInstance(false, null, mSelected));
    }

    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Clears every album page first, so tab pages never stack: back from a tab leaves the
        // activity, and the listener above resets the title.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.gallery_container, fragment).commit();
    }

    /** Shows one album's photos by date; back returns to the albums. */
    public void getIsOnAlbum(boolean isOnAlbum, ArrayList<String> paths, String folderName) {
        setTitle(folderName);
        // Unlike a tab switch, this is added to the back stack, so back returns to the album list.
        // Passing the same mSelected keeps ticks made in other grids.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.gallery_container, ImagesVideosFragment.newInstance(isOnAlbum, paths, mSelected))
                .addToBackStack(null)
                .commit();
    }

    private void finishWith(ArrayList<String> urls) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_URLS, urls));
        finish();
    }

    @Override
    public void getURIs(ClipData data) {
        ArrayList<String> uris = new ArrayList<>();
        // Each picked item must carry a Uri. The device selection in mSelected is not part of this
        // result.
        for (int i = 0; i < data.getItemCount(); i++) {
            uris.add(data.getItemAt(i).getUri().toString());
        }
        finishWith(uris);
    }

    @Override
    public void getUriFromCaptured(String uri) {
        // A captured photo counts as selected at once, so Done is enabled here rather than by a
        // tile tap.
        addRemember(uri);
        enable(true);
    }

    @Override
    public void addRemember(String url) {
        // Set semantics: adding a path twice or removing a path that is absent changes nothing.
        mSelected.add(url);
    }

    @Override
    public void removeRemember(String url) {
        mSelected.remove(url);
    }

    @Override
    public void enable(boolean enable) {
        // Nothing here derives this from mSelected, so callers must keep it in step with whether
        // the set is empty.
        mBtnDone.setEnabled(enable);
    }
}
