/*
 * Stand-in for the Fast Android Networking library, which no registry serves: only the members
 * that this app calls, handing each request on to OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Context is ignored here; the library uses it to set up its cache and queue.
 */
public class AndroidNetworking {
    private static OkHttpClient sClient;

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    /** The client that every later request goes through (a run or test points it at a local server). */
    public static void initialize(Context context, OkHttpClient client) {
        sClient = client;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(sClient, url);
    }
}
