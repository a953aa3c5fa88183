/*
 * A small stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), written
 * for this project, with only the members the app calls. Nothing delivers messages by itself: tests
 * call onMessageReceived and onNewToken directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
