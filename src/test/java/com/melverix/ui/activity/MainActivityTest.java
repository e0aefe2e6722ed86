/*
 * Runs MainActivity as the launcher would and calls JSBridgeInterface directly, as the page's
 * script would. AndroidNetworking is pointed at a local MockWebServer so that token requests can
 * be read back. The file-chooser tests pass results between MainActivity and a real
 * GalleryActivity by hand. The capture tests walk through the confirm dialog, the service start
 * and the timed progress dialog.
 */
package com.melverix.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;
import com.melverix.FakeMediaStore;
import com.melverix.R;
import com.melverix.service.MyFirebaseMessagingService;
import com.melverix.service.ScreenshotService;
import com.melverix.util.AdvancedWebView;
import com.melverix.util.AppConstants;
import com.melverix.util.JSBridgeInterface;
import com.melverix.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** MainActivity started as the launcher, with the bridge called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private AdvancedWebView webView;
    private JSBridgeInterface bridge;

    @Before
    public void startFromLauncher() throws Exception {
        // Resolving the launch intent shows that the manifest makes MainActivity the launcher;
        // otherwise the cast fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melverix");
        activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        webView = activity.findViewById(R.id.webview);
        // This is the same object MainActivity registered under the bridge name.
        bridge = (JSBridgeInterface) shadowOf(webView).getJavascriptInterface(MainActivity.JS_BRIDGE_NAME);

        // The bridge's requests go to AppConstants.SERVER_URL: send them to the local server instead.
        server.start();
        final HttpUrl local = server.url("/");
        // Re-initialised after setup, so it replaces the client set in onCreate. The interceptor
        // swaps only scheme, host and port, keeping each request's path and body.
        AndroidNetworking.initialize(activity, new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build())).build());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void startLoadsServerPageWithBridge() {
        assertEquals(AppConstants.SERVER_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
    }

    @Test
    public void updateUserIdRegistersPushToken() throws Exception {
        // The token must be stored before the bridge reads it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("t1");
        bridge.updateUserId("u1");

        // Requests are sent asynchronously, so the test waits up to 5 seconds for one.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /registFcmToken HTTP/1.1", request.getRequestLine());
        assertEquals("userId=u1&tokenId=t1", request.getBody().readUtf8());
        // The user id is also kept for later disconnects.
        assertEquals("u1", new PreferenceHelper(activity).getUserId());
    }

    @Test
    public void updateUserIdSendsNothingWithoutTokenOrUserId() throws Exception {
        // No token exists yet, so this call sends nothing.
        bridge.updateUserId("u1");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("t1");
        // An empty user id sends nothing, even with a token stored.
        bridge.updateUserId("");

        // A one-second wait with no request covers both calls.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void disconnectFcmTokenSendsStoredUserAndToken() throws Exception {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("t1");
        new PreferenceHelper(activity).setUserId("u1");
        // Both values come from preferences, not from arguments.
        bridge.disconnectFcmToken();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /disconnectFcmToken HTTP/1.1", request.getRequestLine());
        assertEquals("userId=u1&tokenId=t1", request.getBody().readUtf8());
    }

    @Test
    public void fileInputHandsGalleryChoiceToPage() throws Exception {
        FakeMediaStore.register();
        String path = FakeMediaStore.add(new File(Environment.getExternalStorageDirectory(), "Camera/a.png"), 0).getAbsolutePath();
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/1");

        GalleryActivity gallery = openGallery();
        // Selects directly. performClick then runs Done's listener even though nothing enabled the
        // button.
        gallery.addRemember(path);
        gallery.findViewById(R.id.btn_done).performClick();
        // A device path reaches the page as a file Uri.
        assertArrayEquals(new Uri[] {Uri.fromFile(new File(path))}, returnToPage(gallery));

        gallery = openGallery();
        gallery.getURIs(ClipData.newRawUri("photos", picked));
        // A Google Photos Uri passes through unchanged.
        assertArrayEquals(new Uri[] {picked}, returnToPage(gallery));

        gallery = openGallery();
        gallery.onBackPressed();
        // Back gives RESULT_CANCELED, which the page receives as null.
        assertNull(returnToPage(gallery));
    }

    private Uri[] pageReceived;
    private Intent galleryIntent;

    private GalleryActivity openGallery() {
        // Reset to an empty array, so that a null seen later proves the callback ran with null.
        pageReceived = new Uri[0];
        ValueCallback<Uri[]> callback = value -> pageReceived = value;
        // Null params are fine because MainActivity never reads them.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null);
        galleryIntent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
    }

    private Uri[] returnToPage(GalleryActivity gallery) {
        assertTrue(gallery.isFinishing());
        // Hands the gallery's result to MainActivity as the answer to the intent it started.
        shadowOf(activity).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return pageReceived;
    }

    /** The page calls the bridge on the web view's own thread, not the UI thread. */
    private void captureFromPage() throws Exception {
        FutureTask<Void> call = new FutureTask<>(bridge::captureScreen, null);
        new Thread(call).start();
        call.get();
        // Then runs the work the bridge posted to the UI thread, such as the confirm dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captureScreenStartsServiceAfterOk() throws Exception {
        captureFromPage();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the work posted by the OK handler run, so the service is started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppConstants.SERVER_URL, service.getStringExtra("url"));
        // Width and height are the web view's full-page size, not its visible size.
        assertEquals(webView.getFullWidth(), service.getIntExtra("width", -1));
        assertEquals(webView.getFullHeight(), service.getIntExtra("height", -1));
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Within 3 seconds of the start, the progress dialog closes and the finish toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.capture_screen_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureScreenCancelStartsNothing() throws Exception {
        captureFromPage();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Even after the same 3 seconds, cancel starts no service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(shadowOf(activity).getNextStartedService());
    }
}
