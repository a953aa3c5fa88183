/*
 * A small stand-in for Microsoft ADAL's UserInfo (com.microsoft.aad.adal), written for this
 * project, with only the members the app calls.
 */
package com.microsoft.aad.adal;

public class UserInfo {

    private final String mUserId;

    UserInfo(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
