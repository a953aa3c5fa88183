/*
 * Tests the shift adjustment form of the main menu under Robolectric, against the test server.
 * Each test opens the form from the menu, picks a type and fills the source and destination, which
 * is either an employee from the picker or a location from the three-step destination wizard. It
 * then sets the dates and presses the first action. The helpers reach the form through whatever
 * fragment sits in the main container, so they look up the current page each time rather than
 * holding a view. Results are checked in the server's stored bookings and request log, and in the
 * dialogs, field errors and snackbar the app shows.
 */
package com.obvelia.roster;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.adjustment.DestinationWizardFragment;
import com.obvelia.roster.adjustment.LocationListFragment;
import com.obvelia.roster.adjustment.RotaGroupListFragment;
import com.obvelia.roster.adjustment.RotaListFragment;
import com.obvelia.roster.adjustment.ShiftAdjustmentCreateFragment;
import com.obvelia.roster.booking.EmployeeSelectorFragment;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.model.AdjustmentType;
import com.obvelia.roster.model.UserSettings;
import com.obvelia.roster.services.ProcessingService;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.obvelia.roster.view.SpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.RosterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: shift adjustments to an employee and to a location, with their confirmation rounds. */
public class ShiftAdjustmentTest extends AppTestBase {
    /**
     * The menu activity whose container holds the form; reassigned when a test builds its own
     * activity and recreates it.
     */
    private AcMain main;

    @Before
    public void openForm() throws Exception {
        signedIn("jsmith");
        // the service message has been read before, so no dialog of it comes up
        server.data().user("jsmith").loginMessageAcknowledged = true;
        // The locally stored user settings get the same message text as the server, the app-side
        // half of the same precondition.
        UserSettings read = new UserSettings();
        read.LoginMessage = server.data().loginMessage;
        GApp.instance.getSettings().setUserSettings(read);
        // Runs only the service's creation; no start command is delivered to it.
        Robolectric.buildService(ProcessingService.class).create();
        main = MainMenuTest.openMenu();
        open();
    }

    private void open() throws Exception {
        click(MainMenuTest.row(main, "Shift Adjustments"));
        // Five types in the spinner marks the form as loaded; the list fills later than the click,
        // so no test may touch the spinner before this wait.
        await(() -> types().getCount() == 5);
    }

    /**
     * The fragment in the main container right now: the form, the employee picker or the
     * destination wizard, depending on where the flow is.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private Spinner types() {
        return ((SpinnerView) view(R.id.spAdjustmentTypes)).getSpinner();
    }

    /**
     * Selects every position whose type name matches, so the last match wins if names repeat, and
     * an unknown name selects nothing. Idling the main looper delivers the selection before the
     * test goes on.
     */
    private void chooseType(String name) {
        for (int i = 0; i < types().getCount(); i++)
            if (name.equals(((AdjustmentType) types().getItemAtPosition(i)).name))
                types().setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the employee picker from the selector row, searches and taps the employee. */
    private void pick(int selector, String search, String employee) throws Exception {
        // Clicking the selector row replaces the form with the picker. The filter text narrows the
        // list, and tapping the row returns to the form, whose row must then show the chosen
        // employee.
        click(view(selector));
        assertTrue(page() instanceof EmployeeSelectorFragment);
        ((EditText) view(R.id.edFilter)).setText(search);
        clickRow(page().getView(), employee);
        assertEquals(employee, ((TextView) view(selector).findViewById(R.id.txtContacts)).getText().toString());
    }

    /**
     * Titles of the rows now laid out, in screen order. A row without a title view counts as an
     * empty string, so indexes stay aligned with getChildAt; rows not attached as children are not
     * listed.
     */
    private static List<String> rows(View parent) {
        RecyclerView list = ((RecyclerViewLayout) parent.findViewById(R.id.list)).getList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    private static void clickRow(View parent, String title) throws Exception {
        // Waits until the title is laid out, then clicks the child at that title's index, which is
        // the first match if titles repeat.
        await(() -> rows(parent).contains(title));
        click(((RecyclerViewLayout) parent.findViewById(R.id.list)).getList().getChildAt(rows(parent).indexOf(title)));
    }

    /** The wizard's page of the given class, once it is there. */
    private static View step(Fragment wizard, Class<?> type) throws Exception {
        // The one-element array lets the lambda hand back the view it found. A step fragment whose
        // view is still null keeps the wait going.
        View[] found = new View[1];
        await(() -> {
            for (Fragment f : wizard.getChildFragmentManager().getFragments())
                if (type.isInstance(f))
                    found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Sets both dates in the current month on the given day, from fromHour:00 to toHour:00, with
     * seconds and milliseconds zeroed. For example, dates(1, 11, 10) gives 11:00 to 10:00 on the
     * 1st, an end before the start.
     */
    private void dates(int day, int fromHour, int toHour) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, fromHour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        ((DateTimeView) view(R.id.dateFrom)).setDateTime(c.getTime());
        // Only the hour changes, so both ends share the same day.
        c.set(Calendar.HOUR_OF_DAY, toHour);
        ((DateTimeView) view(R.id.dateTo)).setDateTime(c.getTime());
    }

    /**
     * The error set on the edit text inside the given field's layout, null when none is shown.
     */
    private CharSequence error(int id) {
        return ((EditText) view(id).findViewById(R.id.editError)).getError();
    }

    /** Waits for an alert other than the given one (not a progress dialog) and returns its message. */
    private static String awaitDialog(Dialog before) throws Exception {
        // Passing null accepts any alert. Passing the alert just confirmed makes the wait skip it
        // while it is still the latest dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The adjustments stored for the employee (the server's data lives as long as the test class). */
    private static List<RosterData.BookingRecord> adjustments(int employeeId) {
        List<RosterData.BookingRecord> result = new ArrayList<>();
        for (RosterData.BookingRecord b : server.data().roster.bookings)
            if (b.bookingType == 8 && b.employeeId == employeeId)
                result.add(b);
        return result;
    }

    private String snackbar() {
        // Looked up in the activity, not the page, because the form may already be gone when the
        // snackbar shows.
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void adjustmentToAnEmployeeAndToALocation() throws Exception {
        // The source defaults to the signed-in user, so only the destination is picked.
        chooseType("Shift swap");
        assertEquals("John Smith", ((TextView) view(R.id.userSelector).findViewById(R.id.txtContacts)).getText().toString());
        pick(R.id.userSelectorDestination, "Jones", "Jones, Ben - BJ3");
        // Day 2 from 07:00 to 08:00, a slot where the source already has a training booking, so
        // the overlap alert comes first.
        dates(2, 7, 8);
        click(view(R.id.action1));
        assertTrue(awaitDialog(null).startsWith("Smith, John already has Training - E-Learning"));
        confirmDialog();
        // Confirming sends the save; the form leaving the container marks the end of this round.
        await(() -> !(page() instanceof ShiftAdjustmentCreateFragment));
        assertEquals("Shift adjustment created.", snackbar().trim());
        // Counted after the first save, so before - 1 is the adjustment just created and the next
        // one will sit at index before.
        int before = adjustments(101).size();
        assertEquals("Shift swap: Jones, Ben", adjustments(101).get(before - 1).bookingName);

        // Reopens the form from the menu for the second type, which takes a location as its
        // destination.
        open();
        chooseType("Standby at another station");
        click(view(R.id.destination));
        Fragment wizard = page();
        assertTrue(wizard instanceof DestinationWizardFragment);
        // The wizard goes through rota, then rota group, then location, each a child fragment; the
        // last choice returns to the form.
        clickRow(step(wizard, RotaListFragment.class), "Blue Watch");
        clickRow(step(wizard, RotaGroupListFragment.class), "Blue Central");
        clickRow(step(wizard, LocationListFragment.class), "Central Station");
        assertEquals("Central Station", ((TextView) view(R.id.destination).findViewById(R.id.simpleText)).getText().toString());
        dates(1, 10, 11);
        click(view(R.id.action1));
        await(() -> adjustments(101).size() == before + 1);
        // The stored name joins the type with the three wizard choices, in wizard order.
        assertEquals("Standby at another station: Blue Watch / Blue Central / Central Station", adjustments(101).get(before).bookingName);
    }

    @Test
    public void formErrorsAreShownBeforeAnythingIsSent() throws Exception {
        // Taken first, so only requests made during this test are searched for a POST.
        int sent = server.log.size();
        int before = adjustments(101).size();
        // With nothing set, the type is flagged first. Each later step fixes one field and exposes
        // the next error: a destination employee for one type, a destination location for another,
        // then the order of the dates.
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.adjustment_type_required), error(R.id.spAdjustmentTypes).toString());
        chooseType("Cover for a colleague");
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.destination_employee_required), error(R.id.userSelectorDestination).toString());
        chooseType("Detached duty");
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.destination_required), error(R.id.destination).toString());
        chooseType("Shift swap");
        pick(R.id.userSelectorDestination, "wh", "White, Carol - CW4");
        // 11:00 to 10:00 ends before it starts, so both date fields carry the same error.
        dates(1, 11, 10);
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.start_date_less_end), error(R.id.dateFrom).toString());
        assertEquals(main.getString(R.string.start_date_less_end), error(R.id.dateTo).toString());
        // No POST since the count shows that every check so far ran in the app without sending
        // anything.
        assertTrue(!server.log.subList(sent, server.log.size()).toString().contains("POST"));

        // the server refuses the source as the destination; its message is shown and the form stays
        pick(R.id.userSelectorDestination, "Smith", "Smith, John - JS1");
        // With a valid hour range, only the equal source and destination remain for the server to
        // refuse; the trailing newline is part of the shown message.
        dates(1, 10, 11);
        click(view(R.id.action1));
        assertEquals("The destination employee must differ from the source employee.\n", awaitDialog(null));
        assertTrue(page() instanceof ShiftAdjustmentCreateFragment);
        // The refused request stored nothing, so the count is still the one taken at the start.
        assertEquals(before, adjustments(101).size());
    }

    @Test
    public void overlapsOfBothEmployeesThenTheBreachAreConfirmedBeforeSaving() throws Exception {
        // Both source and destination are chosen here, so neither of them is the signed-in user.
        chooseType("Shift swap");
        pick(R.id.userSelector, "Miller", "Miller, Anna - AM2");
        pick(R.id.userSelectorDestination, "Jones", "Jones, Ben - BJ3");
        // Day 6, 08:00 to 21:00, is 13 hours, one more than the 12 allowed, so a working-time
        // round follows the overlap round.
        dates(6, 8, 21);
        click(view(R.id.action1));
        String overlaps = awaitDialog(null);
        assertTrue(overlaps, overlaps.contains("Miller, Anna already has") && overlaps.contains("Jones, Ben already has"));
        // Kept so that the next wait skips this alert while it is still the latest.
        Dialog first = ShadowDialog.getLatestDialog();
        confirmDialog();
        assertEquals("Working time: the Shift swap lasts 13.0 hours, more than the 12 hours allowed.\n", awaitDialog(first));
        // Nothing is saved between the two confirmation rounds.
        assertTrue(adjustments(102).isEmpty());
        confirmDialog();
        // Two records for the source: the adjustment first, then its breach item.
        await(() -> adjustments(102).size() == 2);
        assertTrue(!adjustments(102).get(0).isBreachItem && adjustments(102).get(1).isBreachItem);
        // The log must hold the first attempt, with breach checks on and refused with 403, and the
        // final save, with both checks off and answered with 200.
        assertTrue(server.log.toString().contains("checkBreaches=true&checkUnderlyingBookings=false -> 403"));
        assertTrue(server.log.toString().contains("checkBreaches=false&checkUnderlyingBookings=false -> 200"));
    }

    /** Opens the destination wizard of a by-location type and goes to its location step. */
    private Fragment wizardAtItsLocationStep() throws Exception {
        chooseType("Standby at another station");
        click(view(R.id.destination));
        Fragment wizard = page();
        clickRow(step(wizard, RotaListFragment.class), "Blue Watch");
        clickRow(step(wizard, RotaGroupListFragment.class), "Blue Central");
        // Only waits for the location step; no location is chosen, so the wizard stays open for
        // the caller.
        step(wizard, LocationListFragment.class);
        return wizard;
    }

    @Test
    public void goingBackToAnotherRotaWithNoGroupsKeepsNoGroupOfTheFirst() throws Exception {
        // A copy for the finally block, because the server's data outlives the test and later
        // tests need the full group list.
        List<RosterData.RotaGroup> groups = new ArrayList<>(server.data().roster.rotaGroups);
        // Rota 3 is left with no groups; the test relies on "Day Staff" being that rota, so
        // choosing it finishes the wizard with the rota alone.
        server.data().roster.rotaGroups.removeIf(g -> g.rotaId == 3);
        try {
            Fragment wizard = wizardAtItsLocationStep();
            ((ViewPager) wizard.getView().findViewById(R.id.viewPager)).setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            clickRow(step(wizard, RotaListFragment.class), "Day Staff");
            await(() -> page() instanceof ShiftAdjustmentCreateFragment);
            assertEquals("Day Staff", ((TextView) view(R.id.destination).findViewById(R.id.simpleText)).getText().toString());
        } finally {
            server.data().roster.rotaGroups.clear();
            server.data().roster.rotaGroups.addAll(groups);
        }
    }

    @Test
    public void wizardStepsThatTheSystemRecreatesAskForTheirOwnIds() throws Exception {
        // A menu built from a controller, so that recreate() is available; seven menu titles mark
        // it loaded before the form opens.
        ActivityController<AcMain> controller = Robolectric.buildActivity(AcMain.class).setup();
        main = controller.get();
        await(() -> MainMenuTest.titles(main).size() == 7);
        open();
        wizardAtItsLocationStep();
        // Each pass recreates the activity and waits for the given request among those logged
        // after it. This shows that a recreated step loads with its own ids, such as rota 2 for
        // the group list. The space before "->" matches the log's format.
        for (String asked : new String[] {"rotagroups?employeeId=101&rotaId=2 ", "locations/2 ", "rotas?employeeId=101 "}) {
            int before = server.log.size();
            controller.recreate();
            main = controller.get();
            await(() -> server.log.subList(before, server.log.size()).contains("GET /api/v2/location/" + asked + "-> 200"));
        }
    }
}
