/*
 * Keeps the push notification token and the user id in the app's default shared preferences; both
 * getters return an empty string when nothing is stored.
 */
package com.melverix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private static final String PREF_KEY_PUSH_NOTIFICATION_TOKEN = "PREF_KEY_PUSH_NOTIFICATION_TOKEN";
    private static final String PREF_KEY_PUSH_NOTIFICATION_USER_ID = "PREF_KEY_PUSH_NOTIFICATION_USER_ID";

    private final SharedPreferences mPrefs;

    public PreferenceHelper(Context context) {
        // The application context is used so that a helper built from an activity does not hold on
        // to that activity.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void setUserId(String id) {
        // apply() writes to disk in the background, but later reads in the same process see the
        // new value at once.
        mPrefs.edit().putString(PREF_KEY_PUSH_NOTIFICATION_USER_ID, id).apply();
    }
    public String getUserId(){
        return mPrefs.getString(PREF_KEY_PUSH_NOTIFICATION_USER_ID, "");
    }

    public void setPushNotificationToken(String notificationToken){
        mPrefs.edit().putString(PREF_KEY_PUSH_NOTIFICATION_TOKEN, notificationToken).apply();
    }

    public String getPushNotificationToken(){
        return mPrefs.getString(PREF_KEY_PUSH_NOTIFICATION_TOKEN, "");
    }

}
