/*
 * Exercises GalleryActivity end to end against FakeMediaStore: the dated grid, tap selection and
 * the Done result, the album list and an album page, the Google Photos pick in its store, single
 * and multiple forms, and camera capture through a shadowed media scanner. Helpers idle the main
 * looper before reading views, because fragment commits and list loads are posted. Grid tiles are
 * addressed by row and index among the grid's laid-out children, which is why the screen is made
 * tall enough to lay out every row.
 */
package com.melverix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverix.FakeMediaStore;
import com.melverix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.FutureTask;

/** GalleryActivity on three photos: one taken now in Camera, two on 5 March 2025 in Camera and Trip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class GalleryActivityTest {
    /**
     * Read once per test instance, so the today photo and the expected today header use the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private File today;
    private File oldCamera;
    private File oldTrip;
    private GalleryActivity activity;

    @Before
    public void openGallery() throws Exception {
        FakeMediaStore.register();
        File storage = Environment.getExternalStorageDirectory();
        // Calendar months count from 0, so 2 here gives the month shown in the expected older
        // header.
        long march5 = new GregorianCalendar(2025, 2, 5, 12, 0).getTimeInMillis();
        today = FakeMediaStore.add(new File(storage, "Camera/today.png"), now);
        oldCamera = FakeMediaStore.add(new File(storage, "Camera/old.png"), march5);
        oldTrip = FakeMediaStore.add(new File(storage, "Trip/old.png"), march5);
        // setup() runs onCreate through onResume, so the all-photos grid is already committed when
        // a test starts.
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    private RecyclerView list(int id) {
        // Fragment transactions and list loading are posted to the main looper. Idling first makes
        // the lookup see the page that is current now.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    private View tile(int row, int index) {
        // Grid children are header rows and tile rows. Row 2 holds today's photo, and row 4 holds
        // the two older ones.
        return ((ViewGroup) list(R.id.recyclerview_show_all_images).getChildAt(row)).getChildAt(index);
    }

    private boolean checked(View tile) {
        return tile.findViewById(R.id.img_selected).getVisibility() == View.VISIBLE;
    }

    private View album(String name) {
        RecyclerView albums = list(R.id.recyclerview_show_album);
        // Stops before the last child, which is the Google Photos entry and has no album name
        // view.
        for (int i = 0; i < albums.getChildCount() - 1; i++) {
            View row = albums.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.txt_album_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no album " + name);
    }

    @Test
    public void allPhotosShowsCameraThenDatesNewestFirst() {
        RecyclerView photos = list(R.id.recyclerview_show_all_images);
        // Five rows: the camera tile, today's header, its one-tile row, the older date's header,
        // and its two-tile row. The newer date comes first.
        assertEquals(5, photos.getAdapter().getItemCount());
        assertNotNull(photos.getChildAt(0).findViewById(R.id.img_open_camera));
        // Today's header leaves out the year, while the older date's header includes it.
        assertEquals(new SimpleDateFormat("MM 월 dd 일").format(new Date(now)), ((TextView) photos.getChildAt(1)).getText().toString());
        assertEquals(1, ((ViewGroup) photos.getChildAt(2)).getChildCount());
        assertEquals("2025 년 03 월 05 일", ((TextView) photos.getChildAt(3)).getText().toString());
        assertEquals(2, ((ViewGroup) photos.getChildAt(4)).getChildCount());
    }

    @Test
    public void tapTogglesSelectionAndDoneReturnsIt() {
        View done = activity.findViewById(R.id.btn_done);
        View tile = tile(2, 0);
        assertFalse(done.isEnabled());

        tile.performClick();
        assertTrue(checked(tile));
        // A selected tile is dimmed to half opacity, and Done turns on.
        assertEquals(0.5f, tile.findViewById(R.id.img).getAlpha(), 0f);
        assertTrue(done.isEnabled());

        tile.performClick();
        assertFalse(checked(tile));
        assertEquals(1f, tile.findViewById(R.id.img).getAlpha(), 0f);
        // Removing the only pick turns Done off again.
        assertFalse(done.isEnabled());

        tile.performClick();
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only today's path comes back after three taps, because the second tap undid the first.
        assertEquals(Collections.singletonList(today.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.EXTRA_URLS));
    }

    @Test
    public void albumsListFoldersAndOpenOneWithSelectionKept() throws Exception {
        // Ticks the Trip photo in the older row, which must show as ticked again inside the Trip
        // album.
        tile(4, 1).performClick();
        for (int i = 0; i < 10; i++) {
            // These files are added after the grid was built, so the album list only shows them if
            // it queries again when it opens.
            FakeMediaStore.add(new File(Environment.getExternalStorageDirectory(), "Many/" + i + ".png"), now);
        }
        activity.findViewById(R.id.btn_albums).performClick();

        // Four rows: Camera, Trip, Many, and the Google Photos entry.
        assertEquals(4, list(R.id.recyclerview_show_album).getAdapter().getItemCount());
        assertEquals("2", ((TextView) album("Camera").findViewById(R.id.txt_count_file_in_album)).getText().toString());
        assertEquals(2, ((ViewGroup) album("Camera").findViewById(R.id.flexboxlayout_album)).getChildCount());
        assertEquals("10", ((TextView) album("Many").findViewById(R.id.txt_count_file_in_album)).getText().toString());
        // Many counts 10 files but shows only 9 previews, so the preview count is capped below the
        // file count.
        assertEquals(9, ((ViewGroup) album("Many").findViewById(R.id.flexboxlayout_album)).getChildCount());
        RecyclerView albums = list(R.id.recyclerview_show_album);
        // Row 3 is the Google Photos entry, which has no name view.
        assertNull(albums.getChildAt(3).findViewById(R.id.txt_album_name));

        album("Trip").performClick();
        RecyclerView photos = list(R.id.recyclerview_show_all_images);
        assertEquals("Trip", activity.getTitle().toString());
        // The album page takes the folder name as its title and shows only Trip's date: one header
        // and one row.
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals("2025 년 03 월 05 일", ((TextView) photos.getChildAt(0)).getText().toString());
        // The tick from the all-photos grid survives because both grids share mSelected.
        assertTrue(checked(tile(1, 0)));

        activity.onBackPressed();
        // Back pops the album page. The back stack listener restores the app title, and the album
        // list is shown again.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        album("Trip");
    }

    /** Robolectric gives every package gids: these are given to installed packages only, as on a device. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class InstalledPackageGids extends ShadowApplicationPackageManager {
        @Implementation
        protected int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // gids exist only after installPackage.
            getPackageInfo(packageName, 0);
            return new int[0];
        }
    }

    @Test
    @Config(shadows = InstalledPackageGids.class)
    public void googlePhotosPicksThroughItsAppOrOpensStore() {
        activity.findViewById(R.id.btn_albums).performClick();
        View googlePhotos = list(R.id.recyclerview_show_album).getChildAt(2);
        googlePhotos.performClick();
        // Without the Photos app, the tap opens its store listing.
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.photos"),
                shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo photosApp = new PackageInfo();
        photosApp.packageName = "com.google.android.apps.photos";
        shadowOf(activity.getPackageManager()).installPackage(photosApp);
        googlePhotos.performClick();
        // Once the app is installed, the same row sends a multi-select image pick aimed at that
        // package.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals("com.google.android.apps.photos", pick.getPackage());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the gallery open.
        assertFalse(activity.isFinishing());

        googlePhotos.performClick();
        // A single pick can arrive as plain data with no ClipData. It still comes back as a
        // one-item list.
        Intent single = new Intent().setData(Uri.parse("content://photos/3"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, single);
        assertEquals(Collections.singletonList("content://photos/3"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.EXTRA_URLS));

        googlePhotos.performClick();
        ClipData picked = ClipData.newRawUri("photos", Uri.parse("content://photos/1"));
        picked.addItem(new ClipData.Item(Uri.parse("content://photos/2")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        // A multi pick ends the gallery with the Uris in picked order.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("content://photos/1", "content://photos/2"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(GalleryActivity.EXTRA_URLS));
    }

    /** Robolectric's scanner never reports back: this one keeps the listener, so the test can. */
    @Implements(MediaScannerConnection.class)
    public static class ReportingScanner {
        /**
         * Kept static so the test can reach them. Only the first path of a call is kept.
         */
        static String path;
        static MediaScannerConnection.OnScanCompletedListener listener;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            path = paths[0];
            listener = callback;
        }
    }

    /** The scanner reports back on a thread of its own. */
    private static void reportScan(Uri uri) throws Exception {
        // Runs the callback on a new thread and waits for it. get rethrows anything the callback
        // threw, so code that touches views off the UI thread fails the test.
        FutureTask<Void> scan = new FutureTask<>(() -> ReportingScanner.listener.onScanCompleted(ReportingScanner.path, uri), null);
        new Thread(scan).start();
        scan.get();
    }

    @Test
    @Config(shadows = ReportingScanner.class)
    public void cameraPhotoJoinsSelectionAndGrid() throws Exception {
        // Statics outlive a test, so the recorded path is reset first.
        ReportingScanner.path = null;
        View camera = list(R.id.recyclerview_show_all_images).getChildAt(0).findViewById(R.id.img_open_camera);
        File folder = new File(Environment.getExternalStorageDirectory(), "MelveRix");
        assertTrue(folder.createNewFile()); // no folder for the photo: the camera is not started
        camera.performClick();
        // No camera intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(folder.delete());

        camera.performClick();
        // Cancelling the camera scans nothing and leaves Done off.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(ReportingScanner.path);
        assertFalse(activity.findViewById(R.id.btn_done).isEnabled());

        camera.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri from the app's file provider, not a file Uri.
        assertEquals("com.melverix.provider", output.getAuthority());
        // The app creates the empty target file before it starts the camera. The file is found by
        // matching the end of the Uri's path.
        File[] files = new File(Environment.getExternalStorageDirectory(), "MelveRix").listFiles((dir, name) -> output.getPath().endsWith("/" + name));
        File photo = files[0];

        FakeMediaStore.add(photo, now); // the camera app's part
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // A successful capture scans the photo's real path and enables Done before any scan
        // reports back.
        assertEquals(photo.getAbsolutePath(), ReportingScanner.path);
        assertTrue(activity.findViewById(R.id.btn_done).isEnabled());

        reportScan(output);
        // Once the scan reports, today's row holds two tiles, and the new one is already ticked.
        assertEquals(2, ((ViewGroup) tile(2, 0).getParent()).getChildCount());
        assertTrue(checked(tile(2, 1)));

        activity.findViewById(R.id.btn_albums).performClick(); // the grid goes before a later scan reports
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes only if a report that arrives when no grid is shown does not throw.
        reportScan(output);
    }
}
