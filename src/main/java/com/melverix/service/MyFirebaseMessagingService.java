/*
 * Writes each newly issued push token into PreferenceHelper as soon as messaging delivers it, so
 * that later reads of that preference see the latest token.
 */
package com.melverix.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melverix.util.PreferenceHelper;

/** Keeps the push token, which the JavaScript bridge registers with the server. */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        new PreferenceHelper(this).setPushNotificationToken(token);
    }
}
