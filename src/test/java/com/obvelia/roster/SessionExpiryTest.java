/*
 * Checks what happens when the server rejects the session with 401. The helper signs a user in,
 * waits for the menu and device registration, swaps the stored session key for one the server
 * rejects, clears the log and opens Messages. Depending on the user, the app then either signs in
 * again and repeats the request, or signs out, clears its menu data and opens sign-in.
 */
package com.obvelia.roster;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcSignIn;
import com.obvelia.roster.model.LoginResult;
import com.obvelia.roster.model.db.DbMenuItemType;
import com.obvelia.roster.services.ProcessingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a 401 signs in again when the registration allows auto-login, else returns to sign-in. */
public class SessionExpiryTest extends AppTestBase {
    /** Shows the menu, lets the session expire on the server's side, then opens the messages. */
    private static AcMain expireAndOpenMessages(String userName) throws Exception {
        signedIn(userName);
        Robolectric.buildService(ProcessingService.class).create();
        AcMain main = MainMenuTest.openMenu();
        // Waiting for menu items and device registration keeps those requests out of the log,
        // which is cleared once the key is replaced; the stored password stays the user's real one
        // so a new login can succeed.
        await(() -> !DbMenuItemType.loadActive().isEmpty() && server.log.toString().contains("registerdevice"));
        LoginResult expired = new LoginResult();
        expired.sessionKey = "expired";
        GApp.instance.getSettings().setUser(userName, server.data().user(userName).password, expired);
        server.log.clear();
        click(MainMenuTest.row(main, "Messages"));
        return main;
    }

    @Test
    public void autoLoginSignsInAgainAndRetries() throws Exception {
        AcMain main = expireAndOpenMessages("jsmith");
        // For jsmith the first Inbox page, 25 rows from row 0, fails with 401, a login follows,
        // and the same request then succeeds under a new session key without leaving the activity.
        await(() -> server.log.toString().contains("GET /api/v2/user/messages?type=1&startRowIndex=0&maximumRows=25&orderBy=0 -> 200"));
        assertTrue(server.log.indexOf("GET /api/v2/login -> 200") > server.log.indexOf("GET /api/v2/user/messages?type=1&startRowIndex=0&maximumRows=25&orderBy=0 -> 401"));
        assertNotEquals("expired", GApp.instance.getSettings().getSessionKey());
        assertTrue(GApp.instance.isUserAuthorised());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutAutoLoginTheTablesAreClearedAndSignInOpens() throws Exception {
        AcMain main = expireAndOpenMessages("amiller");
        // For amiller no login is tried: the user is signed out, the menu table is emptied and
        // sign-in is started.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AcSignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GApp.instance.isUserAuthorised());
        assertTrue(DbMenuItemType.loadActive().isEmpty());
        assertFalse(server.log.toString().contains("api/v2/login -"));
    }
}
