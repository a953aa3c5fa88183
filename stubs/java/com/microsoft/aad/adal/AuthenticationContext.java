/*
 * A small stand-in for Microsoft ADAL's AuthenticationContext (com.microsoft.aad.adal), written for
 * this project, with only the members the app calls. There is no sign-in page: acquireToken signs in
 * the account set in AuthenticationContext.account (from the system property "adal.account") and
 * answers on the main looper with the access token "adal-" + account.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthenticationContext {

    /** The account the stand-in signs in; null or empty means nobody can sign in. */
    public static String account = System.getProperty("adal.account");

    private final ITokenCacheStore mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AuthenticationContext(Context context, String authority, boolean validateAuthority, ITokenCacheStore cache) {
        mCache = cache;
    }

    public ITokenCacheStore getCache() {
        return mCache;
    }

    /** Accepted and ignored: the stand-in sends no requests. */
    public void setRequestCorrelationId(UUID requestCorrelationId) {
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, String loginHint,
                             String extraQueryParameters, final AuthenticationCallback<AuthenticationResult> callback) {
        final String signedIn = account;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null || signedIn.isEmpty()) {
                    callback.onError(new Exception("No account is signed in"));
                } else {
                    callback.onSuccess(new AuthenticationResult("adal-" + signedIn, new UserInfo(signedIn)));
                }
            }
        });
    }

    /** Nothing to finish: the stand-in starts no sign-in activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
