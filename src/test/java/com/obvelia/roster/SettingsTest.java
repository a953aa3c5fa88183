/*
 * Drives the settings screen under Robolectric: it checks the version and service texts and clicks
 * the notifications check box. It then builds a second screen to see that the choice was kept.
 * Finally it resets and confirms the dialog, which must open registration and leave the stored
 * base URL and session key empty.
 */
package com.obvelia.roster;

import android.widget.TextView;

import com.obvelia.roster.activities.AcRegistration;
import com.obvelia.roster.activities.AcSettings;
import com.obvelia.roster.view.CheckView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the settings screen. */
public class SettingsTest extends AppTestBase {
    @Test
    public void showsTheServiceKeepsTheSwitchAndResets() throws Exception {
        signedIn("jsmith");
        AcSettings screen = Robolectric.buildActivity(AcSettings.class).setup().get();
        assertEquals("1.0.9", ((TextView) screen.findViewById(R.id.versionText)).getText().toString());
        assertEquals("Obvelia Roster Demo", ((TextView) screen.findViewById(R.id.serviceText)).getText().toString());
        click(((CheckView) screen.findViewById(R.id.chkNotifications)).getCheckBox());

        // A fresh activity reads the setting again, so an unchecked box here shows that the click
        // on the first screen was stored, not only drawn.
        AcSettings again = Robolectric.buildActivity(AcSettings.class).setup().get();
        assertFalse(((CheckView) again.findViewById(R.id.chkNotifications)).getCheckBox().isChecked());
        click(again.findViewById(R.id.resetBtn));
        confirmDialog();
        assertEquals(AcRegistration.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GApp.instance.getSettings().getBaseUrl());
        assertEquals("", GApp.instance.getSettings().getSessionKey());
    }
}
