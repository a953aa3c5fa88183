/*
 * Removes the message notification: a static helper cancels, through the app's
 * NotificationManager, the fixed id that FcmBroadcastReceiver uses when it posts.
 */
package com.obvelia.roster.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obvelia.roster.GApp;

public class GcmIntentService extends IntentService {

    /**
     * Must equal MESSAGE_NOTIFICATION_IDENTIFIER in FcmBroadcastReceiver, or
     * removeMessageNotification will cancel nothing.
     */
    private static final int MESSAGE_NOTIFICATION_ID = 198203;

    public GcmIntentService() {
        super("GcmRoster");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    private void createNotification(Context context, String title, String description,
                                    String ticker, String username, boolean playSound, int id) {
    }


    /**
     * Needs no instance; cancelling an id when no notification is showing has no effect.
     */
    public static void removeMessageNotification() {
        removeNotification(MESSAGE_NOTIFICATION_ID);
    }

    private static void removeNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) GApp.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
