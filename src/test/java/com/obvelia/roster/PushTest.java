/*
 * Exercises the app's push handling against a stub server: token registration, incoming push data,
 * the notification it raises and the connectivity broadcast. Pushes are fed straight into a
 * Robolectric-built FcmBroadcastReceiver on a separate thread, as the push service would call it.
 * Results are read from the server's device table and log, the shadow notification manager, the
 * app's settings and events on the app's bus. Each test begins with a freshly started server.
 */
package com.obvelia.roster;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcSignIn;
import com.obvelia.roster.bus.MessagesUnreadCountResponseEvent;
import com.obvelia.roster.bus.NetworkConnectionChangedEvent;
import com.obvelia.roster.gcm.FcmBroadcastReceiver;
import com.obvelia.roster.messages.MessageListFragment;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import stubs.server.RosterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28 to 30: push registration, push messages and connectivity changes. */
public class PushTest extends AppTestBase {
    /**
     * The id under which the tests look up the app's message notification; notification() returns
     * null when none is showing under it.
     */
    private static final int NOTIFICATION_ID = 198203;

    @Before
    public void freshServer() {
        // A fresh server per test, so device tokens registered by an earlier test are gone.
        server.stop();
        server = RosterServer.start(RosterServer.DEFAULT_PORT);
    }

    /** Calls the push service the way the push service does: on a thread of its own. */
    private static void deliver(Consumer<FcmBroadcastReceiver> call) throws Exception {
        // join makes the caller wait until the call has returned, so its effects can be checked
        // straight after.
        FcmBroadcastReceiver service = Robolectric.buildService(FcmBroadcastReceiver.class).create().get();
        Thread thread = new Thread(() -> call.accept(service));
        thread.start();
        thread.join();
    }

    private static void push(String isPriority, String unreadCount) throws Exception {
        // Push data is a string map, so isPriority and unreadCount are passed as text, exactly as
        // given.
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", "New message");
        data.put("message", "Shift pattern update");
        data.put("senderUsername", "amiller");
        data.put("isPriority", isPriority);
        data.put("unreadCount", unreadCount);
        deliver(service -> service.onMessageReceived(new RemoteMessage("roster", data)));
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) GApp.instance.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NOTIFICATION_ID);
    }

    private static boolean registered(int userId, String token) {
        // Read under the server's lock; false for a null token or for a user with no registered
        // devices.
        synchronized (server.data()) {
            Set<String> tokens = server.data().devices.get(userId);
            return token != null && tokens != null && tokens.contains(token);
        }
    }

    @Test
    public void tokenIsRegisteredAtStartAndWhenRenewedTwiceOnOneThread() throws Exception {
        signedIn("jsmith");
        Robolectric.buildActivity(AcMain.class).setup();
        // At start the stored token must be registered for user 1; each get waits for its renewal,
        // so both run one after the other on the same thread, and each new token must reach the
        // server.
        await(() -> registered(1, GApp.instance.getSettings().getFcmToken()));
        FcmBroadcastReceiver service = Robolectric.buildService(FcmBroadcastReceiver.class).create().get();
        ExecutorService pushThread = Executors.newSingleThreadExecutor();
        pushThread.submit(() -> service.onNewToken("renewed-token")).get();
        await(() -> registered(1, "renewed-token"));
        pushThread.submit(() -> service.onNewToken("renewed-again-token")).get();
        await(() -> registered(1, "renewed-again-token"));
        pushThread.shutdown();
    }

    @Test
    public void pushUpdatesTheBadgeAndReloadsTheOpenInbox() throws Exception {
        server.data().user("jsmith").loginMessageAcknowledged = true;
        signedIn("jsmith");
        AcMain main = MessagesTest.inbox();
        // The message is added on the server before the push, so the reload the push triggers
        // finds it.
        MessagesTest.newMessage("Shift pattern update");
        push("false", "4");
        // The badge takes the push's unreadCount, 4, and the open Inbox reloads with the new
        // message on top.
        await(() -> ((TextView) MainMenuTest.row(main, "Messages").findViewById(R.id.count)).getText().toString().equals("4"));
        RecyclerView inbox = ((RecyclerViewLayout) main.findViewById(R.id.container).findViewById(R.id.list)).getList();
        await(() -> inbox.getChildCount() > 0
                && ((TextView) inbox.getChildAt(0).findViewById(R.id.subject)).getText().toString().equals("Shift pattern update"));
    }

    @Test
    public void notificationOpensTheInbox() throws Exception {
        signedIn("jsmith");
        push("false", "4");
        Notification notification = notification();
        // The title is the app's own text, not the push's contentTitle, while the expanded text is
        // the push message.
        assertEquals("Roster Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shift pattern update", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Starting the activity with the tap's intent opens the message list and removes the
        // notification.
        AcMain main = Robolectric.buildActivity(AcMain.class, tap).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageListFragment);
        assertNull(notification());
    }

    @Test
    public void notificationsSwitchedOffOrPriority() throws Exception {
        signedIn("jsmith");
        List<Integer> counts = new ArrayList<>();
        // Collects each unread count posted on the bus.
        Object observer = new Object() {
            @Subscribe
            public void on(MessagesUnreadCountResponseEvent event) {
                counts.add(event.getResult().unreadCount);
            }
        };
        GApp.instance.getBus().register(observer);
        // With notifications off, a push still posts its count, 5, exactly once but raises no
        // notification; idling the main looper lets the bus event arrive before the list is
        // checked.
        GApp.instance.getSettings().setAllowPushNotifications(false);
        push("true", "5");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
        assertEquals(Arrays.asList(5), counts);

        GApp.instance.getSettings().setAllowPushNotifications(true);
        // Switched back on, a priority push gets the URGENT title prefix and maximum priority.
        push("true", "6");
        assertEquals("URGENT: Roster Message", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.PRIORITY_MAX, notification().priority);
    }

    @Test
    public void signedOutTokenWaitsAndNotificationLeadsToSignIn() throws Exception {
        signedIn("jsmith");
        // After sign-out a renewed token is only stored in settings and never sent, and tapping a
        // notification leads to sign-in instead of the Inbox.
        GApp.instance.getSettings().signOut();
        deliver(service -> service.onNewToken("signed-out-token"));
        assertEquals("signed-out-token", GApp.instance.getSettings().getFcmToken());
        push("false", "3");
        AcMain main = Robolectric.buildActivity(AcMain.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        assertEquals(AcSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.log.toString().contains("registerdevice"));
    }

    @Test
    public void connectivityBroadcastPostsTheNetworkState() {
        List<Boolean> states = new ArrayList<>();
        GApp.instance.getBus().register(new Object() {
            @Subscribe
            public void on(NetworkConnectionChangedEvent event) {
                states.add(event.isConnected());
            }
        });
        // The first broadcast reports the default active network as connected; once the shadow's
        // active network is cleared the next one reports disconnected, each idle delivering the
        // event before the next step.
        GApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) GApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), states);
    }
}
