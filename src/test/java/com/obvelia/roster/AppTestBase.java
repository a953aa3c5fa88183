package com.obvelia.roster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import com.obvelia.roster.model.LoginResult;
import com.obvelia.roster.model.RegisterResult;

import stubs.server.Data;
import stubs.server.RosterServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, started in-process with fresh data
 * for each test class on the port that server_url and register_url name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static RosterServer server;

    @BeforeClass
    public static void startServer() {
        server = RosterServer.start(RosterServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), intent != null);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one, then creates, starts and resumes that one. */
    protected static <T extends Activity> T awaitNext(final Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Clicks the view and runs the main looper, which also re-enables ButterKnife's debounced clicks. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers come on OkHttp's threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in time");
    }

    /** Stores the registration of the user's tenant and a session of the user, as registration and sign-in would. */
    protected static void signedIn(String userName) {
        Data.User user = server.data().user(userName);
        Data.Tenant tenant = server.data().tenant(user.tenant);
        RegisterResult registration = new RegisterResult();
        registration.url = server.baseUrl();
        registration.name = tenant.name;
        registration.autoLogin = tenant.autoLogin;
        registration.useOAUTH = tenant.useOAUTH;
        GApp.instance.getSettings().setRegistration(registration);
        LoginResult login = new LoginResult();
        login.sessionKey = server.newSession(user);
        login.employeeId = user.employeeId;
        login.userDisplayName = user.displayName;
        GApp.instance.getSettings().setUser(user.userName, user.password, login);
    }
}
