/*
 * Receives FCM data messages and token refreshes. A data message shows a notification if the user
 * allows push notifications, and if it carries an unread count it also posts a
 * MessagesUnreadCountResponseEvent on the app bus. A new token is stored in settings with the
 * update flag set, then sent through FCMTokenHandler if the user is registered. Notifications use
 * one fixed channel and one notification id, so each new message replaces the previous one, and
 * GcmIntentService cancels that same id.
 */
package com.obvelia.roster.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.bus.MessagesUnreadCountResponseEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmBroadcastReceiver extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String contentTitle = remoteMessage.getData().get("contentTitle");
            String message = remoteMessage.getData().get("message");

            // The sender name falls back from senderUsername to the from key when it is empty.
            String uid = remoteMessage.getData().get("senderUsername");
            if (TextUtils.isEmpty(uid)) {
                uid = remoteMessage.getData().get("from");
            }

            // Only the exact string true marks a message as priority; a missing key or any other
            // value means normal.
            boolean isPriority = "true".equals(remoteMessage.getData().get("isPriority"));
            if (GApp.instance.getSettings().isAllowPushNotifications()) {
                sendNotification(contentTitle, message, isPriority);
            }

            // A non-numeric count makes parseInt throw; the catch below handles it and no event is
            // posted.
            if (!TextUtils.isEmpty(remoteMessage.getData().get("unreadCount"))) {
                String unreadCount = remoteMessage.getData().get("unreadCount");
                if (unreadCount != null) {
                    try {
                        MessagesUnreadCountResponseEvent event = new MessagesUnreadCountResponseEvent(Integer.parseInt(unreadCount));
                        event.newMessage = true;

                        StringBuilder sbAll = new StringBuilder();
                        if (!TextUtils.isEmpty(contentTitle)) {
                            sbAll.append(contentTitle);
                        }
                        if (!TextUtils.isEmpty(message) && !message.equals(contentTitle)) {
                            if (sbAll.length() > 0) {
                                sbAll.append(" ");
                            }
                            sbAll.append(message);
                        }
                        if (!TextUtils.isEmpty(uid)) {
                            if (sbAll.length() > 0) {
                                sbAll.append(" ");
                            }
                            sbAll.append(getString(R.string.from) + " " + uid);
                        }
                        // The event carries the fixed new-message string, not the message body.
                        event.text = getString(R.string.newmessage);
                        GApp.instance.getBus().post(event);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // Errors from storing or sending the token are logged and not rethrown, so token handling
        // cannot crash the service.
        try {
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } finally {
            Log.d(TAG, "New Token created");
        }

    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Stores the token and, if the user is registered, sends it to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) throws Exception {
        try {
            // The flag records that the server still needs this token; FCMTokenHandler clears it
            // after a successful send.
            GApp.instance.getSettings().setFcmToken(token);
            GApp.instance.getSettings().setUpdateDeviceRegistrationRequired(true);
        } catch (Exception e) {
            throw new Exception(e);
        }

        if (GApp.instance.getSettings().isRegistered()) {
            // Prepares a Looper only when the thread has none, because Looper.prepare throws if
            // the thread already has one.
            if (Looper.myLooper() == null)
                Looper.prepare();
            new FCMTokenHandler().sendTokenToServer();
        }
    }


    /**
     * Channel id and notification id; because the id is fixed, each new notification replaces the
     * one before it, and GcmIntentService cancels the same number.
     */
    private static final String MESSAGE_NOTIFICATION_ID = "198203";
    private static final int MESSAGE_NOTIFICATION_IDENTIFIER = 198203;

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotification(String contentTitle, String message, boolean isPriority) {



        // Tapping the notification opens AcMain with the inbox requested and the current time as
        // an extra.
        Intent intentActivity = new Intent(GApp.instance, AcMain.class);
        intentActivity.setAction(Intent.ACTION_VIEW);
        intentActivity.putExtra(AcMain.PARAM_SHOW_INBOX, true);
        intentActivity.putExtra(AcMain.PARAM_DATE, System.currentTimeMillis());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras for every message.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                intentActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String uniqueId = MESSAGE_NOTIFICATION_ID;
        String name = getString(R.string.default_notification_channel_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, uniqueId);
        // The visible title is a fixed string, and the message text appears through the big-text
        // style.
        String title = "Roster Message";
        if (isPriority) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            title = "URGENT: " + title;
        } else {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[]{0, 100, 200, 300})
                .setSmallIcon(R.drawable.ic_roster)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_roster))
                .setColor(getResources().getColor(R.color.rosterRedColor))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle(notificationBuilder).bigText(message))
                .setContentIntent(pi);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating an existing channel again
        // does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel =
                    new NotificationChannel(uniqueId, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(MESSAGE_NOTIFICATION_IDENTIFIER, notificationBuilder.build());

    }


}
