/*
 * Checks how AcStart routes by what is stored. With nothing stored, it starts the processing
 * service and the splash, which opens registration only after a delay. A stored registration with
 * a resource id opens external sign-in, and a signed-in user goes to the main menu.
 */
package com.obvelia.roster;

import android.app.Activity;
import android.os.Looper;

import com.obvelia.roster.activities.AcExternalSignIn;
import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.activities.AcRegistration;
import com.obvelia.roster.activities.AcSplash;
import com.obvelia.roster.activities.AcStart;
import com.obvelia.roster.model.RegisterResult;
import com.obvelia.roster.services.ProcessingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: AcStart starts the service and routes by what is stored. */
public class StartRoutingTest extends AppTestBase {
    @Test
    public void freshInstallGoesThroughTheSplashToRegistration() throws Exception {
        Activity start = Robolectric.buildActivity(AcStart.class).setup().get();
        assertEquals(ProcessingService.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
        AcSplash splash = next(start);
        // Nothing has started from the splash yet; it moves on only after the looper is idled for
        // two seconds of clock time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(AcRegistration.class, next(splash).getClass());
    }

    @Test
    public void storedResourceIdOpensExternalSignIn() throws Exception {
        RegisterResult registration = new RegisterResult();
        registration.url = server.baseUrl();
        // Only a base URL and a resource id are stored, with no user, so the resource id alone
        // sends the app to external sign-in.
        registration.idaResourceId = "resource";
        GApp.instance.getSettings().setRegistration(registration);
        Activity start = Robolectric.buildActivity(AcStart.class).setup().get();
        assertEquals(AcExternalSignIn.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserOpensTheMainMenu() throws Exception {
        signedIn("jsmith");
        Activity start = Robolectric.buildActivity(AcStart.class).setup().get();
        assertEquals(AcMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
