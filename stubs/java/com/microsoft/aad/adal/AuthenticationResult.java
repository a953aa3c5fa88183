/*
 * A small stand-in for Microsoft ADAL's AuthenticationResult (com.microsoft.aad.adal), written for
 * this project, with only the members the app calls.
 */
package com.microsoft.aad.adal;

public class AuthenticationResult {

    private final String mAccessToken;
    private final UserInfo mUserInfo;

    AuthenticationResult(String accessToken, UserInfo userInfo) {
        mAccessToken = accessToken;
        mUserInfo = userInfo;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** The stand-in issues no ID token. */
    public String getIdToken() {
        return null;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
