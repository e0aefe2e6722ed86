/*
 * Holds the server address and endpoint paths; each endpoint name is appended to SERVER_URL, which
 * already ends in a slash, to form a request URL.
 */
package com.melverix.util;

public class AppConstants {
    public static final String KAKAO_DOMAIN = "kakao.com";
    public static final String FACEBOOK_DOMAIN = "facebook.com";
    public static final String SERVER_DOMAIN = "m.memoirapp.example";
    public static final String SERVER_URL = "https://" + SERVER_DOMAIN + "/";
    public static final String API_CHECK_APP_VERSION = "checkAppVersion/android";
    public static final String API_REGISTER_TOKEN = "registFcmToken";
    public static final String API_DISCONNECT_TOKEN = "disconnectFcmToken";
}
