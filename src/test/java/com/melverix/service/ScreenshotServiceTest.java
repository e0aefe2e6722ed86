/*
 * Drives ScreenshotService once with a 480 x 1600 request and checks the whole capture path.
 * Exactly one PNG is written under MelveRix, at the requested size. That path is handed to the
 * media scanner, and the service stops itself.
 */
package com.melverix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melverix.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotServiceTest {

    @Test
    public void savesLoadedPageAsImageAndStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotService.class)
                .putExtra("url", AppConstants.SERVER_URL).putExtra("width", 480).putExtra("height", 1600);
        // startCommand(0, 1) uses start id 1, which is the newest start, so the service's
        // stopSelf(1) really stops it.
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class, intent).create().startCommand(0, 1).get();
        // plays the web engine's part: the page has loaded
        shadowOf(service.mWebView).getWebViewClient().onPageFinished(service.mWebView, AppConstants.SERVER_URL);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "MelveRix").listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The image having the requested size shows that measure and layout, not a default view
        // size, set the captured bitmap.
        assertEquals(480, image.getWidth());
        assertEquals(1600, image.getHeight());
        // The scanner received the saved file's path and nothing else.
        assertEquals(Collections.singleton(saved[0].getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
