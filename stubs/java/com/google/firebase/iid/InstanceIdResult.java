/*
 * A small stand-in for Firebase's InstanceIdResult (com.google.firebase.iid), written for this
 * project, with only the members the app calls.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
