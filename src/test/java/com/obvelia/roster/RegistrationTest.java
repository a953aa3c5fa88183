/*
 * Checks the registration screen: register fills in the access code and taps Register, and each
 * test then reads where the app went and what it saved. A known code stores the server address,
 * service name and auto-login flag and moves on to sign-in; a blank code stops at a field error;
 * an unknown code shows the server's text as a toast and leaves the base URL empty.
 */
package com.obvelia.roster;

import android.widget.EditText;

import com.obvelia.roster.activities.AcRegistration;
import com.obvelia.roster.activities.AcSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the access code registers the device and leads to sign-in. */
public class RegistrationTest extends AppTestBase {
    private AcRegistration register(String code) {
        AcRegistration screen = Robolectric.buildActivity(AcRegistration.class).setup().get();
        ((EditText) screen.findViewById(R.id.edAccessCode)).setText(code);
        click(screen.findViewById(R.id.btnRegister));
        return screen;
    }

    @Test
    public void accessCodeStoresTheRegistrationAndOpensSignIn() throws Exception {
        AcRegistration screen = register("1001");
        assertTrue(awaitNext(screen) instanceof AcSignIn);
        assertEquals(server.baseUrl(), GApp.instance.getSettings().getBaseUrl());
        assertEquals("Obvelia Roster Demo", GApp.instance.getSettings().getServiceName());
        assertTrue(GApp.instance.getSettings().isAutologin());
    }

    @Test
    public void emptyCodeIsRefusedOnTheField() {
        // Whitespace alone counts as an empty code.
        AcRegistration screen = register("  ");
        assertEquals(screen.getString(R.string.invalid_access_code),
                ((EditText) screen.findViewById(R.id.edAccessCode)).getError().toString());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        AcRegistration screen = register("9999");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The access code is not recognised.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Nothing is saved for a refused code, so the stored base URL stays empty.
        assertEquals("", GApp.instance.getSettings().getBaseUrl());
    }
}
