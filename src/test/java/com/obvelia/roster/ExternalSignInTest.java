/*
 * Tests sign-in through the ADAL AuthenticationContext after registering with access code 3003.
 * open sets the account that AuthenticationContext reports, registers, and returns the activity
 * that registration starts, which is the external sign-in screen. The tests cover a known account
 * reaching the menu with its details stored, an unknown or missing account producing messages, and
 * the retry, sign-out and reset buttons.
 */
package com.obvelia.roster;

import android.view.View;
import android.widget.EditText;

import com.microsoft.aad.adal.AuthenticationContext;
import com.obvelia.roster.activities.AcExternalSignIn;
import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcRegistration;
import com.obvelia.roster.activities.AcStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: sign-in through the external (ADAL) service, after registering with the external tenant's code. */
public class ExternalSignInTest extends AppTestBase {
    private AcExternalSignIn open(String account) throws Exception {
        // Set before registration, so the sign-in screen that follows sees this account; null
        // stands for no account.
        AuthenticationContext.account = account;
        AcRegistration registration = Robolectric.buildActivity(AcRegistration.class).setup().get();
        ((EditText) registration.findViewById(R.id.edAccessCode)).setText("3003");
        click(registration.findViewById(R.id.btnRegister));
        return awaitNext(registration);
    }

    @Test
    public void knownAccountOpensTheMenuWithItsDetails() throws Exception {
        AcExternalSignIn screen = open("carol.white@obvelia.test");
        assertTrue(awaitNext(screen) instanceof AcMain);
        assertEquals("Carol White", GApp.instance.getSettings().getUserDisplayName());
        assertEquals(104, GApp.instance.getSettings().getEmployeeId());
        // The stored session key is the account prefixed with adal-.
        assertEquals("adal-carol.white@obvelia.test", GApp.instance.getSettings().getSessionKey());
    }

    @Test
    public void unknownAccountShowsTheUnknownUserText() throws Exception {
        AcExternalSignIn screen = open("nobody@obvelia.test");
        await(() -> screen.findViewById(R.id.unknownUserText).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("nobody@obvelia.test"));
        // An unknown account leaves the screen in place, and no activity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noAccountShowsTheTokenFailure() throws Exception {
        open(null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without an account, the toast starts with "Failed to get token.".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to get token."));
    }

    @Test
    public void buttonsRetrySignOutAndReset() throws Exception {
        AcExternalSignIn screen = open("nobody@obvelia.test");
        await(() -> screen.findViewById(R.id.unknownUserText).getVisibility() == View.VISIBLE);
        // Both retry and sign out lead to AcStart. Sign out also clears the session key but keeps
        // the base URL, and reset, once confirmed, clears the base URL and returns to
        // registration.
        click(screen.findViewById(R.id.loginBtn));
        assertEquals(AcStart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen.findViewById(R.id.signOutbtn));
        assertEquals(AcStart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GApp.instance.getSettings().getSessionKey());
        assertEquals(server.baseUrl(), GApp.instance.getSettings().getBaseUrl());
        click(screen.findViewById(R.id.resetBtn));
        confirmDialog();
        assertEquals(AcRegistration.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GApp.instance.getSettings().getBaseUrl());
    }
}
