/*
 * A small stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), written for this
 * project, with only the members the app calls.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data != null ? new HashMap<>(data) : new HashMap<String, String>();
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
