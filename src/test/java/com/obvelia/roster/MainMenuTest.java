/*
 * Tests the main menu. The static helpers openMenu, titles and row are also used by other test
 * classes to reach pages. Before each test the server is restarted, giving fresh data because some
 * tests change it, and jsmith is signed in. The tests cover the menu rows and navigation, the
 * lookup cache, a service message acknowledged only once, settings without a message, a settings
 * reply after the menu has closed, and sign out.
 */
package com.obvelia.roster;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcSettings;
import com.obvelia.roster.activities.AcSignIn;
import com.obvelia.roster.activities.BaseLoadActivity;
import com.obvelia.roster.messages.MessageListFragment;
import com.obvelia.roster.model.RegisterResult;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.model.db.DbMenuItemType;
import com.obvelia.roster.services.ProcessingService;
import com.obvelia.roster.view.RecyclerViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7, 8 and 10: the main menu, the service message, sign out and the lookup cache. */
public class MainMenuTest extends AppTestBase {
    /**
     * The expected rows in their order; openMenu waits until the list shows this many.
     */
    private static final List<String> ROWS = Arrays.asList("Bookings", "Calendar", "Messages",
            "Shift Adjustments", "Leave Balances", "Settings", "Sign Out");

    /** Fresh server data for each test, as some change it. */
    @Before
    public void signIn() {
        stopServer();
        startServer();
        signedIn("jsmith");
        Robolectric.buildService(ProcessingService.class).create();
    }

    static AcMain openMenu() throws Exception {
        // setup takes the activity through its start-up lifecycle, and the await then lets the
        // menu load its seven rows.
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        await(() -> titles(main).size() == ROWS.size());
        return main;
    }

    static List<String> titles(AcMain main) {
        RecyclerView list = ((RecyclerViewLayout) main.findViewById(R.id.list)).getList();
        List<String> titles = new ArrayList<>();
        // Reads only attached children of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static View row(AcMain main, String title) {
        // An unknown title gives indexOf -1, and getChildAt(-1) then yields null.
        return ((RecyclerViewLayout) main.findViewById(R.id.list)).getList().getChildAt(titles(main).indexOf(title));
    }

    @Test
    public void rowsComeFromTheServerAndOpenTheirPages() throws Exception {
        AcMain main = openMenu();
        assertEquals(ROWS, titles(main));
        await(() -> row(main, "Messages").findViewById(R.id.count).getVisibility() == View.VISIBLE);
        // The unread count is shown as a number or as "99+".
        assertTrue(((TextView) row(main, "Messages").findViewById(R.id.count)).getText().toString().matches("\\d+|99\\+"));
        click(row(main, "Messages"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageListFragment);
        click(row(main, "Settings"));
        assertEquals(AcSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lookupsAreCachedAndTheMenuIsShownFromTheCache() throws Exception {
        openMenu();
        // Waits until eight active menu item types and some booking types are stored. The
        // registration URL then points at port 9 on localhost, so the second menu must be built
        // from the cache.
        await(() -> DbMenuItemType.loadActive().size() == 8 && !DbBookingType.loadActive().isEmpty());
        RegisterResult unreachable = new RegisterResult();
        unreachable.url = "http://127.0.0.1:9/";
        GApp.instance.getSettings().setRegistration(unreachable);
        assertEquals(ROWS, titles(openMenu()));
    }

    @Test
    public void serviceMessageIsAcknowledgedOnce() throws Exception {
        openMenu();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.data().loginMessage, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirmDialog();
        await(() -> server.data().user("jsmith").loginMessageAcknowledged);

        // Only requests made after this point are searched. The second open fetches userSettings
        // but shows no new dialog, so the latest dialog is still the first one.
        int asked = server.log.size();
        openMenu();
        await(() -> server.log.subList(asked, server.log.size()).contains("GET /api/v2/userSettings -> 200"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsWithoutAServiceMessageAreTaken() throws Exception {
        server.data().loginMessage = null;
        server.data().user("jsmith").loginMessageAcknowledged = true;
        openMenu();
        // The day-view vehicle flag turning true shows the settings were applied without any
        // dialog.
        await(() -> GApp.instance.getSettings().getDisplayDayViewVehicle());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSettingsReplyAfterBackClosedTheMenuShowsNothing() throws Exception {
        AcMain main = openMenu();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Reflection reaches the activity's OkHttp client through its mLoadManager and that
        // manager's mClient. After the dispatcher drains, idling the main looper delivers any
        // replies, and no new dialog may appear.
        Field manager = BaseLoadActivity.class.getDeclaredField("mLoadManager");
        Field client = LoadManagerBase.class.getDeclaredField("mClient");
        manager.setAccessible(true);
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(manager.get(main))).dispatcher();
        await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToSignIn() throws Exception {
        AcMain main = openMenu();
        click(row(main, "Sign Out"));
        confirmDialog();
        // Sign out revokes authorisation but keeps the base URL, so the sign-in screen reaches the
        // same server.
        assertEquals(AcSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GApp.instance.isUserAuthorised());
        assertEquals(server.baseUrl(), GApp.instance.getSettings().getBaseUrl());
    }
}
