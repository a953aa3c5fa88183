/*
 * Tests the leave-balance pages. signIn signs a user in and opens the menu, open taps Leave
 * Balances and waits for three tabs, and rows reads one tab's list as "title details" strings. The
 * h800dp qualifier keeps all five rows attached, which is the count rows waits for. The second
 * test books TOIL through the web client and expects the remaining balance to drop by the booked
 * hours.
 */
package com.obvelia.roster;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.balances.LeaveBalanceParameters;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.services.ProcessingService;
import com.obvelia.roster.view.RecyclerViewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: leave balances, one tab per balance type with its rows, computed from the bookings. */
@Config(qualifiers = "h800dp") // all five rows of a tab on the screen
public class LeaveBalanceTest extends AppTestBase {
    private AcMain main;

    /**
     * Each test signs in as a different user, so sign-in is done per test rather than before each
     * one.
     */
    private void signIn(String userName) throws Exception {
        signedIn(userName);
        Robolectric.buildService(ProcessingService.class).create();
        main = MainMenuTest.openMenu();
    }

    private Fragment open() throws Exception {
        click(MainMenuTest.row(main, "Leave Balances"));
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> pager(page).getAdapter().getCount() == 3);
        return page;
    }

    private static ViewPager pager(Fragment page) {
        return page.getView().findViewById(R.id.viewPager);
    }

    /** "Text Value" of each row on the given tab, once they have arrived. */
    private static List<String> rows(Fragment page, int tab) throws Exception {
        // Switching without smooth scrolling creates the tab's page at once. Pages are matched by
        // their params id, which is tab + 1, and rows are rebuilt on each check until exactly five
        // have arrived.
        pager(page).setCurrentItem(tab, false);
        List<String> rows = new ArrayList<>();
        await(() -> {
            rows.clear();
            for (Fragment f : page.getChildFragmentManager().getFragments())
                if (f.getView() != null && ((LeaveBalanceParameters) f.getArguments().getSerializable("params")).id == tab + 1) {
                    RecyclerView list = ((RecyclerViewLayout) f.getView().findViewById(R.id.list)).getList();
                    for (int i = 0; i < list.getChildCount(); i++)
                        rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + " "
                                + ((TextView) list.getChildAt(i).findViewById(R.id.details)).getText());
                }
            return rows.size() == 5;
        });
        return rows;
    }

    @Test
    public void oneTabPerBalanceTypeWithItsRows() throws Exception {
        signIn("jsmith");
        Fragment page = open();
        PagerAdapter tabs = pager(page).getAdapter();
        assertEquals(Arrays.asList("ANNUAL LEAVE", "SCALE LEAVE", "TIME OFF IN LIEU"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
        List<String> annual = rows(page, 0);
        // Entitlement and carried-over hours are fixed in the data; the later rows depend on
        // today's date.
        assertEquals(Arrays.asList("Entitlement 224.00 hrs", "Carried over 16.00 hrs"), annual.subList(0, 2));
        assertTrue(annual.get(2).startsWith("Taken ") && annual.get(3).startsWith("Booked ") && annual.get(4).startsWith("Remaining "));
        // this month's TOIL (day 21, 4 hours) is taken or booked, whatever today is
        assertEquals("Remaining 33.50 hrs", rows(page, 2).get(4));
    }

    @Test
    public void balancesFollowANewBooking() throws Exception {
        signIn("bjones");
        assertEquals("Remaining 33.50 hrs", rows(open(), 2).get(4));
        // Back closes the balance page, so the next open loads the balances again.
        main.onBackPressed();

        // made through the app's client and the server's booking endpoint (the booking screen is the bookings job)
        Booking toil = new Booking();
        toil.employeeId = 103;
        toil.bookingType = BookingItemType.TOIL;
        toil.bookingCode = "61";
        Calendar c = Calendar.getInstance();
        // The 28th exists in every month; 09:00 to 13:00 makes a four-hour booking, and
        // milliseconds are cleared so the times are whole hours.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 28, 9, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        toil.startDate = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 13);
        toil.endDate = c.getTime();
        assertTrue(new LoadManager().getWebServices().createBooking(toil, false, false).execute().isSuccessful());

        // 33.50 minus the 4 booked hours gives 29.50.
        assertEquals("Remaining 29.50 hrs", rows(open(), 2).get(4));
    }
}
