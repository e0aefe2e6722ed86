/*
 * Stand-in for Firebase Cloud Messaging's service, whose support-library-era release no registry
 * serves. It does nothing by itself: the push service (or a run or test, playing its part) calls
 * onNewToken on the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null here, unlike the real service.
        return null;
    }
}
