/*
 * Captures a web page with no window. onStartCommand sizes a private WebView from the intent
 * extras, starts the load and returns at once. The WebViewClient's onPageFinished then draws the
 * view into a bitmap, writes a PNG, asks the media scanner to index it, and stops the service for
 * that start request. The mWebView field is the only state the two steps share.
 */
package com.melverix.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders the page at "url" offscreen at "width" x "height" pixels, saves it as an image in the
 * MelveRix folder, adds it to the media store, and stops.
 */
public class ScreenshotService extends Service {
    private static final String TAG = "ScreenshotService";

    /** The offscreen page, kept while it loads. */
    WebView mWebView;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Width and height must be positive: a missing extra reads as 0, and Bitmap.createBitmap
        // rejects a zero size.
        final int width = intent.getIntExtra("width", 0);
        final int height = intent.getIntExtra("height", 0);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // No window ever lays out this view. Measuring it with EXACTLY specs and laying it out at
        // 0,0 is what gives it width x height bounds, so that draw() fills the whole bitmap.
        mWebView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mWebView.layout(0, 0, width, height);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MelveRix/");
                // If the folder cannot be made, opening the stream below throws, the IOException
                // is logged, and the service still stops.
                dir.mkdirs();
                File file = new File(dir, "capture_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Runs only after compress has written the file. Passing null MIME types and a
                    // null callback indexes the file without reporting back.
                    MediaScannerConnection.scanFile(ScreenshotService.this, new String[] {file.getAbsolutePath()}, null, null);
                } catch (IOException e) {
                    Log.e(TAG, "Capture not saved", e);
                }
                // Stops only if startId is still the newest start, so a capture requested in the
                // meantime keeps the service alive.
                stopSelf(startId);
            }
        });
        mWebView.loadUrl(intent.getStringExtra("url"));
        // If the process dies in the middle of a load, the capture is dropped rather than
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only: binding returns no interface.
        return null;
    }
}
