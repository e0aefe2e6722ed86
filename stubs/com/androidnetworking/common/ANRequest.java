/*
 * Stand-in for the Fast Android Networking library (see AndroidNetworking): a form-encoded POST,
 * sent by OkHttp, whose JSON answer or error reaches the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final OkHttpClient mClient;
    private final Request mRequest;

    private ANRequest(OkHttpClient client, Request request) {
        mClient = client;
        mRequest = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Code and body go only into the message here, while the library's ANError
                        // carries them in separate fields.
                        deliverError(new ANError("HTTP " + response.code() + ": " + body));
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (IOException | JSONException e) {
                    deliverError(new ANError(e));
                } finally {
                    response.close();
                }
            }

            private void deliverError(final ANError error) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    public static class PostRequestBuilder {
        private final OkHttpClient mClient;
        private final Request.Builder mRequest;
        private final FormBody.Builder mBody = new FormBody.Builder();

        public PostRequestBuilder(OkHttpClient client, String url) {
            mClient = client;
            mRequest = new Request.Builder().url(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            mBody.add(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            mRequest.tag(tag);
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            // Priority is ignored here and requests go straight to OkHttp, whereas the library
            // orders its queue by it.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(mClient, mRequest.post(mBody.build()).build());
        }
    }
}
