/*
 * Drives the app's calendar screens under Robolectric. Each test signs in as jsmith, opens the
 * menu's Calendar row, and then reads the month grid, the day-view pages and the booking-create
 * screen through view lookups. Expected values come from two sources: the stub server's roster
 * data, and the Red Watch pattern DDNN---- counted from 2024-01-01. redIndex and redDay therefore
 * pick days of the current month by their place in the pattern rather than by fixed dates. Checks
 * wait on await conditions so that asynchronous loads can finish, and the server's request log
 * confirms which query parameters were sent.
 */
package com.obvelia.roster;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.booking.BookingCreateFragment;
import com.obvelia.roster.booking.BookingFragment;
import com.obvelia.roster.calendar.CalendarView;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.services.ProcessingService;
import com.obvelia.roster.view.RecyclerViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.server.Data;
import stubs.server.RosterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 to 20: the month calendar by employee and by rota, group or location, and the day view. */
public class CalendarTest extends AppTestBase {
    /**
     * Staff filter holding only employee 101, used when counting the signed-in employee's bookings
     * in the stub data.
     */
    private static final List<Integer> JOHN = Collections.singletonList(101);

    /**
     * Runs before each test, so every test starts signed in as jsmith with the processing service
     * created.
     */
    @Before
    public void signIn() {
        signedIn("jsmith");
        Robolectric.buildService(ProcessingService.class).create();
    }

    /**
     * After the Calendar tap, the calendar fragment fills the activity's container, where page
     * finds it.
     */
    private static AcMain openCalendar() throws Exception {
        AcMain main = MainMenuTest.openMenu();
        click(MainMenuTest.row(main, "Calendar"));
        return main;
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Re-reads the text on each check and needs an exact match, so it suits titles that load
     * asynchronously.
     */
    private static void awaitText(View root, int id, String text) throws Exception {
        await(() -> text.equals(text(root, id)));
    }

    /**
     * The fragment in the container changes as a test moves from calendar to picker to create
     * screen, so callers query it again after each navigation.
     */
    private static Fragment page(AcMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The day's index in the Red Watch pattern, DDNN---- from 2024-01-01. */
    private static int redIndex(LocalDate day) {
        // floorMod keeps the index in 0..7 even before the start date. For example, 2024-01-10 is
        // 9 days on and gets index 1, a D, while 2023-12-31 is -1 days and gets index 7.
        return (int) Math.floorMod(ChronoUnit.DAYS.between(LocalDate.of(2024, 1, 1), day), 8);
    }

    /** The first day of this month whose index in the Red Watch pattern is the given one. */
    private static LocalDate redDay(int index) {
        // Because the pattern repeats every 8 days, the scan from the 1st ends by the 8th, so the
        // result always lies in the current month.
        LocalDate day = LocalDate.now().withDayOfMonth(1);
        while (redIndex(day) != index) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** The cell of a day of the shown month. */
    private static CalendarView.CalendarViewHolder cell(AcMain main, int day) {
        // Only the flipper's current view is searched, so cell finds days of the month on show and
        // nothing else.
        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) main.findViewById(R.id.calendar)).getChildAt(0);
        return find(flipper.getCurrentView(), day);
    }

    /**
     * Depth-first search for a view tagged with a CalendarViewHolder. A tagged view is a leaf of
     * the search: it matches only if it is enabled and its title is the day number, otherwise the
     * search moves on to its siblings.
     */
    private static CalendarView.CalendarViewHolder find(View v, int day) {
        if (v.getTag() instanceof CalendarView.CalendarViewHolder) {
            CalendarView.CalendarViewHolder h = (CalendarView.CalendarViewHolder) v.getTag();
            return h.itemView.isEnabled() && h.title.getText().toString().equals(String.valueOf(day)) ? h : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarView.CalendarViewHolder h = find(((ViewGroup) v).getChildAt(i), day);
                if (h != null) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Assumes the cell background is a ColorDrawable; the tests below expect Color.TRANSPARENT on
     * days without a shift.
     */
    private static int cellColour(CalendarView.CalendarViewHolder h) {
        return ((ColorDrawable) h.rootView.getBackground()).getColor();
    }

    /** Clicks the row of a list under root showing the text, waiting for it to appear. */
    private static void clickRow(View root, String title) throws Exception {
        // The one-element array lets the lambda keep the row it found, since a captured local must
        // be effectively final; each await check both searches and records.
        View[] row = new View[1];
        await(() -> (row[0] = row(root, title)) != null);
        click(row[0]);
    }

    /**
     * Stops descending at a RecyclerView and compares only its attached children by their
     * R.id.title text, so rows scrolled out of view are not found. If a list has no match, the
     * search continues with the list's siblings.
     */
    private static View row(View v, String title) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.title);
                if (t != null && title.equals(t.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), title);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Maps the centre of on into view's coordinates from both window locations, then dispatches
     * DOWN, MOVE 100px left and UP 200px left, 10ms apart. For example, view at (0,100) and a
     * 100x80 on at (300,400) start the swipe at x=350, y=340.
     */
    private static void swipeLeft(View view, View on) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        on.getLocationInWindow(b);
        float x = b[0] - a[0] + on.getWidth() / 2f;
        float y = b[1] - a[1] + on.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    /**
     * Uses the system default zone; at(day, 0) is the day's start, which dayPage compares with
     * BookingFragment dates.
     */
    private static Date at(LocalDate day, int hour) {
        return Date.from(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The page of the day view showing the day. */
    private static BookingFragment dayPage(AcMain main, LocalDate day) {
        // Every child is cast to BookingFragment. The method returns null until the pager has
        // created the page, which is what the await loops rely on.
        for (Fragment f : page(main).getChildFragmentManager().getFragments()) {
            if (f != null && ((BookingFragment) f).getDate().equals(at(day, 0))) {
                return (BookingFragment) f;
            }
        }
        return null;
    }

    /**
     * Checks that the calendar defaults to the signed-in employee, that picking another employee
     * through search retitles it, and that a left swipe loads the next month for employee 103.
     */
    @Test
    public void monthByTheSignedInEmployeeThenAPickedOne() throws Exception {
        AcMain main = openCalendar();
        View root = page(main).getView();
        awaitText(root, R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        assertEquals("John Smith", text(root.findViewById(R.id.employee), R.id.title));
        // redDay(0) is a Red Watch day shift, so its cell must carry the colour these tests assert
        // for shift days.
        assertEquals(0xFFFFF8E1, cellColour(cell(main, redDay(0).getDayOfMonth())));

        click(root.findViewById(R.id.search));
        // page now returns the picker, while root still refers to the calendar's view, which later
        // shows the picked employee.
        View picker = page(main).getView();
        ((EditText) picker.findViewById(R.id.edFilter)).setText("jones");
        clickRow(picker, "Jones, Ben - BJ3");
        awaitText(root, R.id.calendarTitle, "Jones, Ben - BJ3 (Red Watch)");

        // The request log holds this date in yyyy-MM-dd form followed by T00%3A00, the URL-encoded
        // form of T00:00.
        LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        // Day 15 exists in every month, so the swipe always has a cell to start on.
        swipeLeft(root.findViewById(R.id.calendar), cell(main, 15).itemView);
        await(() -> server.log.toString().contains("employeeId=103&startDate=" + next + "T00%3A00"));
        assertEquals(next.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()),
                text(main.getSupportActionBar().getCustomView(), R.id.toolbarMonth));
    }

    /**
     * Walks the location wizard by picking the rota, then the group, then the location; the title
     * becomes the three names joined with slashes, and the employee field falls back to its
     * Employee label.
     */
    @Test
    public void monthByLocationThroughTheWizard() throws Exception {
        AcMain main = openCalendar();
        View root = page(main).getView();
        awaitText(root, R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        click(root.findViewById(R.id.location));
        clickRow(page(main).getView(), "Blue Watch");
        clickRow(page(main).getView(), "Blue Central");
        clickRow(page(main).getView(), "Central Station");
        awaitText(root, R.id.calendarTitle, "Blue Watch / Blue Central / Central Station");
        assertEquals("Central Station", text(root.findViewById(R.id.location), R.id.title));
        assertEquals("Employee", text(root.findViewById(R.id.employee), R.id.title));
        // Blue Watch works ----DDNN: its day shifts fall on Red Watch's rest days.
        assertEquals(0xFFFFF8E1, cellColour(cell(main, redDay(4).getDayOfMonth())));
        assertEquals(Color.TRANSPARENT, cellColour(cell(main, redDay(0).getDayOfMonth())));
        // The schedule request must carry the ids behind the three picks: rota 2, group 21 and
        // location 211.
        assertTrue(server.log.toString().contains("schedule?rotaId=2&rotagroupId=21&locationId=211&"));

        // The day view lists the bookings of the location's staff under that day's shift.
        LocalDate day = redDay(4);
        click(cell(main, day.getDayOfMonth()).itemView);
        await(() -> dayPage(main, day) != null);
        View page = dayPage(main, day).getView();
        awaitText(page, R.id.header2, "08:00 - 18:00");
        RecyclerViewLayout list = page.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // The expected count is the stub roster's members of rota 2, group 21 and location 211,
        // passed through the same inclusive day range that bookings uses.
        List<Integer> staff = new ArrayList<>();
        for (Data.Employee e : server.data().roster.members(server.data(), 2, 21, 211)) {
            staff.add(e.id);
        }
        assertEquals(bookings(staff, day), list.getAdapter().getItemCount());
        // The bookings request goes out under employee 0 with the three location ids as its
        // filter.
        assertTrue(server.log.toString().contains("employee/0/bookings?rotaId=2&rotagroupId=21&locationId=211&"));
    }

    @Test
    public void dayViewShowsTheDayMovesAndCreatesWithTheShiftTimes() throws Exception {
        AcMain main = openCalendar();
        awaitText(page(main).getView(), R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        // A day shift after a day shift, or a night shift after a day shift, with bookings.
        LocalDate day = bookedDay();
        // bookedDay only returns index 1 or 2. Index 1 is a day shift from 08:00 to 18:00; index 2
        // is a night shift from 18:00 to 08:00 the next day.
        boolean night = redIndex(day) == 2;
        click(cell(main, day.getDayOfMonth()).itemView);
        await(() -> dayPage(main, day) != null);
        View today = dayPage(main, day).getView();
        awaitText(today, R.id.header2, night ? "18:00 - 08:00" : "08:00 - 18:00");
        RecyclerViewLayout list = today.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        assertEquals(bookings(JOHN, day), list.getAdapter().getItemCount());

        // Idling the main looper for 100ms lets the pager's move settle before the test polls for
        // the new page.
        click(today.findViewById(R.id.next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> dayPage(main, day.plusDays(1)) != null && dayPage(main, day.plusDays(1)).getView() != null);
        View tomorrow = dayPage(main, day.plusDays(1)).getView();
        // The day after index 1 or 2 has index 2 or 3, and both are night shifts.
        awaitText(tomorrow, R.id.header2, "18:00 - 08:00");
        assertEquals(String.valueOf(day.plusDays(1).getDayOfMonth()), text(tomorrow, R.id.day));
        ViewPager pager = page(main).getView().findViewById(R.id.viewPager);
        // The pager starts on item 5000, steps to 5001 on next, and returns to 5000 on prev.
        await(() -> pager.getCurrentItem() == 5001);
        click(tomorrow.findViewById(R.id.prev));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> pager.getCurrentItem() == 5000);

        Fragment days = page(main);
        // Waits until every day page has loaded its shiftDate, so the create screen opens with
        // shift times.
        await(() -> {
            for (Fragment f : days.getChildFragmentManager().getFragments()) {
                if (((BookingFragment) f).shiftDate == null) {
                    return false;
                }
            }
            return true;
        });
        // The pager parent's second child is the add control that opens the create screen.
        click(((ViewGroup) pager.getParent()).getChildAt(1));
        View create = page(main).getView();
        assertTrue(page(main) instanceof BookingCreateFragment);
        // A night shift gives 18:00 to 08:00 the next day; a day shift gives 08:00 to 18:00 on the
        // same day.
        assertEquals(at(day, night ? 18 : 8), ((DateTimeView) create.findViewById(R.id.dateFrom)).getDateTime());
        assertEquals(night ? at(day.plusDays(1), 8) : at(day, 18), ((DateTimeView) create.findViewById(R.id.dateTo)).getDateTime());
    }

    @Test
    public void addAfterMovingOnFromARestDayTakesTheNewDaysShift() throws Exception {
        AcMain main = openCalendar();
        awaitText(page(main).getView(), R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        // A rest day followed by a day shift; the rest day's page stays first among the pages.
        LocalDate rest = redDay(7);
        LocalDate day = rest.plusDays(1);
        click(cell(main, rest.getDayOfMonth()).itemView);
        await(() -> dayPage(main, rest) != null && dayPage(main, rest).getView() != null);
        click(dayPage(main, rest).getView().findViewById(R.id.next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> dayPage(main, day) != null && dayPage(main, day).getView() != null);
        awaitText(dayPage(main, day).getView(), R.id.header2, "08:00 - 18:00");
        ViewPager pager = page(main).getView().findViewById(R.id.viewPager);
        click(((ViewGroup) pager.getParent()).getChildAt(1));
        // The create screen must start at the new day's 08:00, not at the rest day's midnight.
        assertEquals(at(day, 8), ((DateTimeView) page(main).getView().findViewById(R.id.dateFrom)).getDateTime());
    }

    /** The first day of this month with Red Watch pattern index 1 or 2 on which 101 has bookings. */
    private static LocalDate bookedDay() {
        // Alternates +1 from index 1 to index 2 and +7 from index 2 to the next index 1. For
        // example, it visits the 2nd, 3rd, 10th and 11th until employee 101 has bookings. The
        // assert fails if that day falls after this month.
        LocalDate day = redDay(1);
        while (bookings(JOHN, day) == 0) {
            day = day.plusDays(redIndex(day) == 1 ? 1 : 7);
        }
        assertEquals(LocalDate.now().getMonth(), day.getMonth());
        return day;
    }

    /** The number of bookings of the staff that the bookings endpoint gives for the day (range inclusive). */
    private static int bookings(List<Integer> staff, LocalDate day) {
        // The range ends one millisecond before the next midnight. A booking counts if it ends at
        // or after the day's start and starts no later than 23:59:59.999, so one ending exactly at
        // 00:00 that day counts.
        Date from = at(day, 0);
        Date to = new Date(at(day.plusDays(1), 0).getTime() - 1);
        int n = 0;
        for (RosterData.BookingRecord b : server.data().roster.bookings) {
            if (staff.contains(b.employeeId) && !b.endDate.before(from) && !b.startDate.after(to)) {
                n++;
            }
        }
        return n;
    }

    /** Whether the cell shows the booking mark (the filled dot under the day). */
    private static boolean marked(CalendarView.CalendarViewHolder h) throws Exception {
        // getDeclaredField looks only at stateView's own class, not its superclasses;
        // setAccessible is needed to read the private flag.
        java.lang.reflect.Field fill = h.stateView.getClass().getDeclaredField("mCircleFill");
        fill.setAccessible(true);
        return fill.getBoolean(h.stateView);
    }

    /**
     * For each day of the month, the cell must be marked exactly when it is both a shift day and
     * booked, and coloured exactly when it is a shift day; at least one mark must appear.
     */
    @Test
    public void shiftDaysAreMarkedWhenTheyHaveBookings() throws Exception {
        AcMain main = openCalendar();
        awaitText(page(main).getView(), R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        int marks = 0;
        for (LocalDate day = LocalDate.now().withDayOfMonth(1); day.getMonth() == LocalDate.now().getMonth(); day = day.plusDays(1)) {
            CalendarView.CalendarViewHolder h = cell(main, day.getDayOfMonth());
            // A '-' in the pattern is a rest day, and any other letter is a shift.
            boolean shift = "DDNN----".charAt(redIndex(day)) != '-';
            boolean booked = false;
            for (RosterData.BookingRecord b : server.data().roster.bookings) {
                // Uses BookingRecord.overlaps with the next midnight as the end, so boundary
                // handling follows overlaps rather than the inclusive range in bookings.
                booked |= b.employeeId == 101 && b.overlaps(at(day, 0), at(day.plusDays(1), 0));
            }
            assertEquals(day.toString(), shift && booked, marked(h));
            assertEquals(day.toString(), shift, cellColour(h) != Color.TRANSPARENT);
            marks += marked(h) ? 1 : 0;
        }
        assertTrue(marks > 0);
    }

    @Test
    public void aDayWithoutAShiftShowsNoTimesAndCreatesForTheWholeDay() throws Exception {
        AcMain main = openCalendar();
        awaitText(page(main).getView(), R.id.calendarTitle, "Smith, John - JS1 (Red Watch)");
        // A rest day after a night shift.
        LocalDate day = redDay(4);
        CalendarView.CalendarViewHolder h = cell(main, day.getDayOfMonth());
        assertFalse(marked(h));
        click(h.itemView);
        // Opening the rest day also builds its neighbouring page for the night before, whose night
        // shift runs into this day.
        await(() -> dayPage(main, day.minusDays(1)) != null && dayPage(main, day.minusDays(1)).getView() != null);
        awaitText(dayPage(main, day.minusDays(1)).getView(), R.id.header2, "18:00 - 08:00");
        // The rest day's own page shows no shift times.
        assertEquals("", text(dayPage(main, day).getView(), R.id.header2));
        ViewPager pager = page(main).getView().findViewById(R.id.viewPager);
        click(((ViewGroup) pager.getParent()).getChildAt(1));
        View create = page(main).getView();
        // With no shift, the create screen covers midnight to the next midnight.
        assertEquals(at(day, 0), ((DateTimeView) create.findViewById(R.id.dateFrom)).getDateTime());
        assertEquals(at(day.plusDays(1), 0), ((DateTimeView) create.findViewById(R.id.dateTo)).getDateTime());
    }
}
