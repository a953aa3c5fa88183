/*
 * Tests sign-in through AcSignIn against the test server. A helper stores a registration that
 * points at the server, fills in the user name and password and presses login. Each test then
 * checks where the app went, what it stored and which login request the log shows. The
 * registration's useOAUTH flag selects between a GET and a POST login.
 */
package com.obvelia.roster;

import android.widget.EditText;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcSignIn;
import com.obvelia.roster.model.RegisterResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: sign-in with user name and password, in both login forms. */
public class SignInTest extends AppTestBase {
    /**
     * The registration is stored before the screen is built, so the screen starts with the server
     * URL and the login mode set.
     */
    private AcSignIn signIn(boolean useOAUTH, String userName, String password) {
        RegisterResult registration = new RegisterResult();
        registration.url = server.baseUrl();
        registration.useOAUTH = useOAUTH;
        GApp.instance.getSettings().setRegistration(registration);
        AcSignIn screen = Robolectric.buildActivity(AcSignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.edUsername)).setText(userName);
        ((EditText) screen.findViewById(R.id.edPassword)).setText(password);
        click(screen.findViewById(R.id.btnLogin));
        return screen;
    }

    @Test
    public void basicLoginStoresTheUserAndOpensTheMenu() throws Exception {
        AcSignIn screen = signIn(false, "jsmith", "Roster1!");
        // The stored employee id and display name must match the server's record for this user.
        assertTrue(awaitNext(screen) instanceof AcMain);
        assertEquals(101, GApp.instance.getSettings().getEmployeeId());
        assertEquals("John Smith", GApp.instance.getSettings().getUserDisplayName());
        assertTrue(GApp.instance.isUserAuthorised());
        assertTrue(server.log.contains("GET /api/v2/login -> 200"));
    }

    @Test
    public void formLoginIsPostedWhenTheRegistrationSaysOAuth() throws Exception {
        // With useOAUTH set, the log must show a POST login, not a GET.
        AcSignIn screen = signIn(true, "amiller", "Roster2!");
        assertTrue(awaitNext(screen) instanceof AcMain);
        assertEquals(102, GApp.instance.getSettings().getEmployeeId());
        assertTrue(server.log.contains("POST /api/v2/login -> 200"));
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        // A name of one space is rejected like an empty one.
        AcSignIn screen = signIn(false, " ", "x");
        EditText userName = screen.findViewById(R.id.edUsername);
        assertEquals(screen.getString(R.string.invalid_username), userName.getError().toString());
        userName.setText("jsmith");
        ((EditText) screen.findViewById(R.id.edPassword)).setText("");
        click(screen.findViewById(R.id.btnLogin));
        assertEquals(screen.getString(R.string.invalid_password),
                ((EditText) screen.findViewById(R.id.edPassword)).getError().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AcSignIn screen = signIn(false, "jsmith", "wrong");
        // The message arrives as a toast after the server replies, hence the wait; no activity
        // starts and the user stays unauthorised.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(!GApp.instance.isUserAuthorised());
    }
}
