package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (the served Firebase builds need AndroidX).
 * The Firebase messaging servers cannot be reached from here, so nothing delivers messages on its
 * own: a message is handed to {@link #onMessageReceived(RemoteMessage)} by whoever holds one.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each data message for this app.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
