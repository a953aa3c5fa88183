/*
 * Starts FCM registration. Under a class-wide lock it deregisters an old GCM token when no FCM
 * token is stored. It then fetches the Firebase instance ID asynchronously, stores the token with
 * the update flag set, and sends it to the server if the user is authorised.
 */
package com.obvelia.roster.gcm;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obvelia.roster.GApp;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FcmHelper {

    /**
     * Static, so concurrent register calls run the synchronous part one at a time; the success
     * callback runs later, outside the lock.
     */
    private static final Object sLOCK = new Object();


    public void register() {
        synchronized (sLOCK) {
            // Prepares a Looper for the calling thread only if it has none, since preparing twice
            // throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            if (TextUtils.isEmpty(GApp.instance.getSettings().getFcmToken()) &&
                    !TextUtils.isEmpty(GApp.instance.getSettings().getGcmToken())) {
                new FCMTokenHandler().deregisterGCM();
            }

            try {
                // Only success is handled, so a failed token fetch leaves the settings unchanged.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String newToken = instanceIdResult.getToken();
                                Log.e("FCM Token", "received");

                                GApp.instance.getSettings().setFcmToken(newToken);
                                GApp.instance.getSettings().setUpdateDeviceRegistrationRequired(true);

                                if (GApp.instance.isUserAuthorised()) {
                                    new FCMTokenHandler().sendTokenToServer();
                                }

                            }
                        });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
