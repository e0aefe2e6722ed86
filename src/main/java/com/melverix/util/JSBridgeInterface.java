/*
 * Exposes methods that page script in the web view can call, each marked @JavascriptInterface.
 * captureScreen asks the user to confirm, then shows a blocking progress dialog and starts
 * ScreenshotService with the page URL and full size. After a fixed three seconds it dismisses the
 * dialog and shows a toast. updateUserId and disconnectFcmToken read the push token and user id
 * through PreferenceHelper and post them to the server endpoints in AppConstants, ignoring the
 * reply. The web view and context passed in are kept for the object's whole life.
 */
package com.melverix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melverix.R;
import com.melverix.service.ScreenshotService;

import org.json.JSONObject;

public class JSBridgeInterface {
    private final static String TAG = "JSBridgeInterface";
    private AdvancedWebView mWebView;
    private Context mContext;
    /**
     * Built in the constructor, then replaced with a new dialog each time a capture is confirmed;
     * the delayed dismiss acts on whichever instance the field holds when it runs.
     */
    private MaterialDialog mProgressDialog;

    public JSBridgeInterface(Context context, AdvancedWebView webView) {
        mWebView = webView;
        mContext = context;
        // Not cancelable and not auto-dismissed, so only an explicit dismiss call closes it.
        mProgressDialog = new MaterialDialog.Builder(context)
                .content(R.string.pd_please_wait)
                .progress(true, 0)
                .autoDismiss(false)
                .cancelable(false)
                .build();
    }

    @JavascriptInterface
    public void captureScreen() {
        Log.d(TAG, "Capture Screen.....");
        // The page calls in on the web view's bridge thread: the dialog is shown on the UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(mContext)
                        .title(R.string.app_name)
                        .content(R.string.capture_screen_content)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // onClick runs on the UI thread, so this Handler and the ones
                                // below post to its queue; the new progress dialog is queued ahead
                                // of the service start, and both run before the delayed dismiss.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // show progress dialog
                                        mProgressDialog = new MaterialDialog.Builder(mContext)
                                                .content(R.string.pd_please_wait)
                                                .progress(true, 0)
                                                .autoDismiss(false)
                                                .cancelable(false)
                                                .build();
                                        mProgressDialog.show();
                                    }
                                });
                                mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Called before the full width and height are read into
                                        // the intent below.
                                        mWebView.calculateSize();

                                        // service intent
                                        Intent intent = new Intent(mContext, ScreenshotService.class);
                                        intent.putExtra("url", mWebView.getUrl());
                                        intent.putExtra("width", mWebView.getFullWidth());
                                        intent.putExtra("height", mWebView.getFullHeight());

                                        // start service
                                        mContext.startService(intent);
                                    }
                                });
                                // finish after a fixed delay
                                new Handler().postDelayed(new Runnable() {
                                    // The 3000 ms delay is counted from the click, not from the
                                    // service finishing, so the dismissal and the finish toast can
                                    // appear before the screenshot is done.
                                    @Override
                                    public void run() {
                                        // dismiss progress dialog
                                        mProgressDialog.dismiss();

                                        // show toast
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.capture_screen_finish), Toast.LENGTH_LONG).show();
                                    }
                                }, 3000);
                            }
                        })
                        .autoDismiss(true)
                        .show();
            }
        });
    }
    @JavascriptInterface
    public void disconnectFcmToken(){
        // Both values default to an empty string when never stored; unlike updateUserId, this
        // sends the request even when either one is empty.
        String token = (new PreferenceHelper(mContext)).getPushNotificationToken();
        String userId = (new PreferenceHelper(mContext)).getUserId();

        // Fire-and-forget: the listener ignores both the response and errors, so a failed
        // disconnect leaves no trace. The tag groups these requests in AndroidNetworking so they
        // can be cancelled together.
        AndroidNetworking.post(AppConstants.SERVER_URL + AppConstants.API_DISCONNECT_TOKEN)
                .addBodyParameter("userId", userId)
                .addBodyParameter("tokenId", token)
                .setTag("melverix")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }
    @JavascriptInterface
    public void updateUserId(String userId) {
        Log.d(TAG, "JSBridgeInterface:::::: updateUserId::::::" + userId);
        String token = (new PreferenceHelper(mContext)).getPushNotificationToken();

        (new PreferenceHelper(mContext)).setUserId(userId);
        // Registration needs both a stored push token and a non-empty id; for example, an id of 42
        // with no token stored yet is saved but not registered.
        if(!token.equalsIgnoreCase("") && userId != null && !userId.isEmpty()){
            AndroidNetworking.post(AppConstants.SERVER_URL + AppConstants.API_REGISTER_TOKEN)
                    .addBodyParameter("userId", userId)
                    .addBodyParameter("tokenId", token)
                    .setTag("melverix")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }

    }

}
