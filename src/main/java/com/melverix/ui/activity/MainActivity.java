/*
 * Loads the server page into a JavaScript-enabled WebView, exposes the bridge object, and answers
 * the page's file inputs with GalleryActivity. onShowFileChooser stores the WebView's callback and
 * starts the gallery. onActivityResult is the one place that answers that callback, turning the
 * gallery's string list into Uris.
 */
package com.melverix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidnetworking.AndroidNetworking;
import com.melverix.R;
import com.melverix.util.AdvancedWebView;
import com.melverix.util.AppConstants;
import com.melverix.util.JSBridgeInterface;

import java.io.File;
import java.util.ArrayList;

/** Hosts the web app; the page reaches the app through window.Android (JSBridgeInterface). */
public class MainActivity extends AppCompatActivity {
    public static final String JS_BRIDGE_NAME = "Android";
    private static final int REQUEST_GALLERY = 100;

    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialised before the page loads, so the bridge has a networking client when the page
        // first calls it.
        AndroidNetworking.initialize(getApplicationContext());

        AdvancedWebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                mFilePathCallback = filePathCallback;
                startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class), REQUEST_GALLERY);
                // Returning true takes ownership of the callback. It must be answered exactly
                // once, which onActivityResult does. The params, such as accept types, are not
                // read.
                return true;
            }
        });
        webView.addJavascriptInterface(new JSBridgeInterface(this, webView), JS_BRIDGE_NAME);
        webView.loadUrl(AppConstants.SERVER_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other requests, and results that arrive when no chooser is pending.
        if (requestCode != REQUEST_GALLERY || mFilePathCallback == null) {
            return;
        }
        // A null array, sent on cancel or back, tells the page nothing was chosen.
        Uri[] uris = null;
        // RESULT_OK only comes from GalleryActivity.finishWith, which always attaches the
        // EXTRA_URLS list.
        if (resultCode == RESULT_OK) {
            // Device paths become file Uris; Google Photos' Uris come back as they were picked.
            ArrayList<String> urls = data.getStringArrayListExtra(GalleryActivity.EXTRA_URLS);
            uris = new Uri[urls.size()];
            for (int i = 0; i < uris.length; i++) {
                String url = urls.get(i);
                uris[i] = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
            }
        }
        mFilePathCallback.onReceiveValue(uris);
        // Cleared so that a later result cannot answer a chooser that has already been answered.
        mFilePathCallback = null;
    }
}
