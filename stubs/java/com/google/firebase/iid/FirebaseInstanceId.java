/*
 * A small stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), written for this
 * project, with only the members the app calls. The push token is made once per process.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private static final String sToken = "fcm-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(sToken));
    }
}
