/*
 * Sends the stored FCM token to the server, or asks the server to drop an old GCM token. Each
 * method runs on the app thread pool, so the blocking execute calls stay off the caller's thread.
 * Both methods read their inputs from the app settings only when the task runs.
 */
package com.obvelia.roster.gcm;

import android.text.TextUtils;

import com.obvelia.roster.GApp;
import com.obvelia.roster.activities.BaseLoadActivity;
import com.obvelia.roster.utils.ThreadPool;

public class FCMTokenHandler extends BaseLoadActivity {

    public void sendTokenToServer() {
        GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {

            @Override
            public void run() {
                // Sends when a token is stored and the user is registered. The second branch is
                // reached only when the token is empty, the user is registered and the update flag
                // is set, and it registers with that stored value.
                if (!TextUtils.isEmpty(GApp.instance.getSettings().getFcmToken())
                        && GApp.instance.getSettings().isRegistered()) {
                    try {
                        getManager().getWebServices().registerDevice(GApp.instance.getSettings().getFcmToken()).execute();
                        // The update flag is cleared only when the call returns without throwing;
                        // after a failure it stays set for a later attempt.
                        GApp.instance.getSettings().setUpdateDeviceRegistrationRequired(false);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else if (GApp.instance.getSettings().getUpdateDeviceRegistrationRequired() &&
                        GApp.instance.getSettings().isRegistered()) {
                    try {
                        getManager().getWebServices().registerDevice(GApp.instance.getSettings().getFcmToken()).execute();
                        GApp.instance.getSettings().setUpdateDeviceRegistrationRequired(false);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    public void deregisterGCM() {
        GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {
            @Override
            public void run() {
                try {
                    // The GCM token is deregistered only while no FCM token is stored.
                    if (TextUtils.isEmpty(GApp.instance.getSettings().getFcmToken()) &&
                            !TextUtils.isEmpty(GApp.instance.getSettings().getGcmToken())) {
                        getManager().getWebServices().
                                deregisterDevice(GApp.instance.getSettings().getGcmToken()).execute();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}
