/*
 * Drives the bookings screens end to end under Robolectric. Each test signs in as jsmith, opens
 * the main menu's Bookings row and then works through clicks, spinner selections, date setters and
 * dialogs, checking both the screen and the replacement server's stored records and request log.
 * The helpers wait instead of sleeping: top(Class) waits for a resumed fragment of that type in
 * the container and then settles it, which waits until its OkHttp calls are done and the main
 * looper has run their callbacks. The main field is set only by openBookings and read by top(), so
 * each test must open the bookings list before any helper that looks at the current page.
 */
package com.obvelia.roster;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.booking.BookingCreateFragment;
import com.obvelia.roster.booking.BookingFragment;
import com.obvelia.roster.booking.BookingSearchFragment;
import com.obvelia.roster.booking.BookingViewFragment;
import com.obvelia.roster.booking.EmployeeSelectorFragment;
import com.obvelia.roster.booking.ScaleBookingCreateFragment;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.services.ProcessingService;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.RecyclerViewEx;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.obvelia.roster.view.SpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubs.server.Reply;
import stubs.server.RosterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 17 from the main menu's Bookings row: list, search, details, delete, create, scale leave, employee picker. */
public class BookingsTest extends AppTestBase {
    /**
     * Set by openBookings. top() reads the container fragment from this activity, so it is null
     * until a test has opened the list.
     */
    private AcMain main;

    /** Each test starts from the server's own data, as the tests change it. */
    @Before
    public void signIn() {
        // Restarting gives each test fresh server data, since tests delete bookings, add them and
        // replace request handlers.
        stopServer();
        startServer();
        // Must follow startServer, because it reads the tenant, the base URL and a new session
        // from the server just started.
        signedIn("jsmith");
        // Builds ProcessingService and runs its onCreate before any screen opens.
        Robolectric.buildService(ProcessingService.class).create();
    }

    /**
     * rows returns -1 while the list has no adapter, so this wait also covers a list that is not
     * yet bound.
     */
    private BookingFragment openBookings() throws Exception {
        main = MainMenuTest.openMenu();
        click(MainMenuTest.row(main, "Bookings"));
        BookingFragment bookings = top(BookingFragment.class);
        await(() -> rows(bookings) > 0);
        return bookings;
    }

    /**
     * Waits for the create form to be on top with more than one entry in its type spinner, so
     * later select calls find the loaded types.
     */
    private BookingCreateFragment openCreate(BookingFragment bookings) throws Exception {
        click(view(bookings, R.id.add));
        await(() -> top() instanceof BookingCreateFragment && spinner(top(), R.id.spBookingTypes).getCount() > 1);
        return top(BookingCreateFragment.class);
    }

    /**
     * The unchecked cast holds because the wait has already seen a fragment of that type on top.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) throws Exception {
        await(() -> type.isInstance(top()) && top().isResumed());
        settle(top());
        return (T) top();
    }

    /** Waits until the page's requests are answered and handled, as a user waits for a form to load. */
    private static void settle(Fragment page) throws Exception {
        // The page's private load manager and its OkHttp client are read by reflection, because
        // only the client's dispatcher tells when requests are done.
        Field manager = BaseFragment.class.getDeclaredField("mLoadManager");
        Field client = LoadManagerBase.class.getDeclaredField("mClient");
        manager.setAccessible(true);
        client.setAccessible(true);
        Object loads = manager.get(page);
        // A page without a load manager has no requests to wait for.
        if (loads != null) {
            Dispatcher calls = ((OkHttpClient) client.get(loads)).dispatcher();
            // Running the looper can handle an answer that starts a further request, so the loop
            // repeats until no call is running after an idle.
            do {
                await(() -> calls.runningCallsCount() == 0);
                shadowOf(Looper.getMainLooper()).idle();
            } while (calls.runningCallsCount() != 0);
        }
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * The form's save action is its action1 view.
     */
    private static void save(Fragment form) {
        click(view(form, R.id.action1));
    }

    /**
     * May be null, or a page that is not yet resumed; callers that need a settled page use
     * top(Class).
     */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(Fragment f) {
        return ((RecyclerViewLayout) view(f, R.id.list)).getList();
    }

    /**
     * Counts only loaded items, while getItemCount may also include the load-more row. In job11,
     * rows reaches 33 before getItemCount does, and the two become equal once no load-more row is
     * left.
     */
    private static int rows(Fragment f) {
        RecyclerView.Adapter a = list(f).getAdapter();
        return a == null ? -1 : ((RecyclerViewEx.EndlessAdapter) a).getItemCountOriginal();
    }

    /**
     * The list only has a view holder for a position after a layout pass, so it scrolls first and
     * waits for the holder.
     */
    private static View row(Fragment f, int position) throws Exception {
        RecyclerView list = list(f);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row, which binds the load-more row while there is one. */
    private static void scrollToEnd(Fragment f) {
        list(f).scrollToPosition(list(f).getAdapter().getItemCount() - 1);
        // Idling lets the layout bind the last row; while a load-more row is there, binding it
        // makes the next page load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Spinner spinner(Fragment f, int id) {
        return ((SpinnerView) view(f, id)).getSpinner();
    }

    /**
     * Waits for the label, since entries arrive from the server. It then settles the form, because
     * a selection can start further loads, such as the codes for a chosen type.
     */
    private static void select(Fragment f, int spinnerId, String label) throws Exception {
        Spinner spinner = spinner(f, spinnerId);
        await(() -> index(spinner, label) >= 0);
        // Robolectric's one-argument form calls the listener at once and again after the layout.
        spinner.setSelection(index(spinner, label), false);
        shadowOf(Looper.getMainLooper()).idle();
        settle(f);
    }

    /**
     * Searches from the last entry down and returns -1 when no entry's toString equals the label;
     * with duplicate labels, the last one is chosen.
     */
    private static int index(Spinner spinner, String label) {
        int i = spinner.getCount() - 1;
        while (i >= 0 && !spinner.getItemAtPosition(i).toString().equals(label))
            i--;
        return i;
    }

    /** Picks the one employee the search finds, through the form's employee field. */
    private void pick(Fragment form, String search) throws Exception {
        // Opens the employee selector from the form's employee field.
        click(view(form, R.id.userSelector));
        EmployeeSelectorFragment picker = top(EmployeeSelectorFragment.class);
        ((EditText) view(picker, R.id.edFilter)).setText(search);
        // Waits for exactly one matching row, so the search text must match a single employee.
        await(() -> rows(picker) == 1);
        click(row(picker, 0));
        // Waits for the form to come back on top and settle after the choice.
        top(form.getClass());
    }

    private static void setDate(Fragment f, int id, Date date) {
        ((DateTimeView) view(f, id)).setDateTime(date);
    }

    /** The error a form field shows (SpinnerView, DateTimeView, BodyEditView), or "". */
    private static String error(Fragment f, int id) {
        // SpinnerView and DateTimeView show their errors on an editError child, while BodyEditView
        // has none and uses its edText.
        View v = view(f, id);
        View edit = v.findViewById(R.id.editError) != null ? v.findViewById(R.id.editError) : v.findViewById(R.id.edText);
        return String.valueOf(((EditText) edit).getError());
    }

    /** Waits for the app's alert (not its progress dialog) showing that text. */
    private static void awaitDialog(String text) throws Exception {
        // Matches by contains, so a part of the message is enough. Only a showing support
        // AlertDialog counts.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(text));
    }

    /**
     * Starts from the first of the current month, so plusMonths never meets a day that is missing
     * from the target month. For example, day(1, 20, 0, 0) is midnight on the 20th of next month.
     */
    private static Date day(int monthOffset, int day, int hour, int minute) {
        return RosterData.date(LocalDate.now().withDayOfMonth(1).plusMonths(monthOffset).withDayOfMonth(day).atTime(hour, minute));
    }

    /**
     * Reads the server's own records, so tests check what was stored and not what the list shows.
     * Breach items are left out and are checked separately.
     */
    private static List<RosterData.BookingRecord> stored(int employeeId, int bookingType) {
        return server.data().roster.bookings.stream().filter(b -> b.employeeId == employeeId && b.bookingType == bookingType
                && !b.isBreachItem).collect(Collectors.toList());
    }

    private static RosterData.BookingRecord booking(Date start) {
        // get() throws when there is no match, so a booking missing from the server fails the test
        // here.
        return stored(101, 1).stream().filter(b -> b.startDate.equals(start)).findFirst().get();
    }

    /** Scrolls to the top and drags the list down; the end of the spinner's animation starts the refresh. */
    private static void pullToRefresh(Fragment f) throws Exception {
        list(f).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(f, R.id.swipeRefresh);
        // All events share one timestamp. The drag goes down from y 10 through 30, 50 … 390, then
        // lifts at 400, which is far enough for the layout to begin refreshing, as the assertion
        // checks.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric runs view animations without View.onAnimationEnd, which the spinner listens to.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Calls onAnimationEnd on each ImageView child of the layout, which includes the refresh
        // spinner, so the refresh starts.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i) instanceof ImageView)
                end.invoke(swipe.getChildAt(i));
        // Runs the refresh request that the ended animation started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void contextMenu(View row, String item) {
        // The long press must be handled. The menu then appears as a framework AlertDialog list,
        // and the item whose label equals the text is clicked; if no label matches, nothing is
        // clicked.
        assertTrue(row.performLongClick());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(item))
                shadowOf(items).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job11ListPagesUntilTheEndAndRefreshes() throws Exception {
        BookingFragment bookings = openBookings();
        // The first page holds 25 rows, sorted with the 07:00 E-Learning booking first.
        assertEquals(25, rows(bookings));
        View first = row(bookings, 0);
        assertEquals("Training - E-Learning", text(first, R.id.title));
        assertEquals("TRN", text(first, R.id.bookingCode));
        assertTrue(text(first, R.id.date).endsWith("07:00 - 08:00"));

        // The first scroll to the end loads the rest, 33 rows in all. The second scroll finds no
        // more, so the load-more row goes away and getItemCount also reaches 33.
        scrollToEnd(bookings);
        await(() -> rows(bookings) == 33);
        scrollToEnd(bookings);
        await(() -> list(bookings).getAdapter().getItemCount() == 33);
        // The list requests ask for startRowIndex 0, 25 and 33, one per page, with the last one
        // returning nothing new.
        assertEquals(List.of("0", "25", "33"), server.log.stream().filter(l -> l.contains("/bookings?"))
                .map(l -> l.replaceAll(".*startRowIndex=(\\d+).*", "$1")).collect(Collectors.toList()));

        // The first booking is removed only on the server. After the refresh, the list restarts at
        // row 0 with the 12:00 booking on top, and the count is back to the first page's 25 rows.
        server.data().roster.bookings.remove(booking(day(0, 2, 7, 0)));
        pullToRefresh(bookings);
        await(() -> rows(bookings) == 25);
        assertTrue(text(row(bookings, 0), R.id.date).endsWith("12:00 - 13:00"));
    }

    @Test
    public void job12SearchAndClearIt() throws Exception {
        BookingFragment bookings = openBookings();
        // Search is a menu item of the main activity, not a view of the list page.
        shadowOf(main).clickMenuItem(R.id.search);
        BookingSearchFragment search = top(BookingSearchFragment.class);
        pick(search, "brown");
        select(search, R.id.spBookingTypes, "Sickness");
        select(search, R.id.spBookingCode, "Illness");
        select(search, R.id.spBookingSubCode, "Injury");
        save(search);
        // Advances the main looper clock by 300 ms so that work posted with a delay by the save
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> top() == bookings && rows(bookings) == 1);
        assertEquals("Illness - Injury", text(row(bookings, 0), R.id.title));
        assertEquals("Brown, David", text(row(bookings, 0), R.id.employeeName));
        // The search request is sent for the picked employee, with the ids of the chosen type,
        // code and sub-code in its query.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /api/v2/employee/105/bookings?type=7&")
                && l.contains("&bookingCode=71&bookingSubCode=712&")));

        // Tapping the search title clears the search, and the list returns to jsmith's own first
        // page of 25 rows.
        click(view(bookings, R.id.searchTitleParent));
        await(() -> rows(bookings) == 25);
        assertEquals("Smith, John", text(row(bookings, 0), R.id.employeeName));
    }

    @Test
    public void job13DetailsOfABooking() throws Exception {
        BookingFragment bookings = openBookings();
        click(row(bookings, 0));
        View details = top(BookingViewFragment.class).getView();
        assertTrue(text(details, R.id.date).endsWith("07:00 - 08:00"));
        assertEquals("Training - E-Learning", text(details, R.id.title));
        assertTrue(text(details, R.id.title2).startsWith("Rota Office - "));
        assertEquals("Station e-learning module.", text(details, R.id.body));
        assertEquals(View.VISIBLE, details.findViewById(R.id.commentsLabel).getVisibility());
        assertEquals("Smith, John", text(details, R.id.employee));
    }

    @Test
    public void job14DeleteFromTheContextMenuAndFromTheDetails() throws Exception {
        BookingFragment bookings = openBookings();
        // The two deletes each take row 0: the context menu removes the 07:00 booking, and the
        // 12:00 booking that moves up is then deleted from its details page.
        int first = booking(day(0, 2, 7, 0)).id;
        contextMenu(row(bookings, 0), "Delete");
        confirmDialog();
        await(() -> rows(bookings) == 24);
        assertNull(server.data().roster.booking(first));

        int second = booking(day(0, 2, 12, 0)).id;
        click(row(bookings, 0));
        top(BookingViewFragment.class);
        shadowOf(main).clickMenuItem(R.id.delete);
        confirmDialog();
        await(() -> top() == bookings && rows(bookings) == 23);
        assertNull(server.data().roster.booking(second));
    }

    @Test
    public void job15CreateWithARequiredCommentAnOverlapAndAPublicHoliday() throws Exception {
        BookingFragment bookings = openBookings();
        // The count is taken first, so the check after saving is relative to existing data.
        int standard = stored(101, 1).size();
        BookingCreateFragment create = openCreate(bookings);
        select(create, R.id.spBookingTypes, "Standard");
        select(create, R.id.spBookingCode, "Training");
        select(create, R.id.spBookingSubCode, "External");
        ((BodyEditView) view(create, R.id.reqComments)).getEditText().setText("Fire service college");
        setDate(create, R.id.dateFrom, day(0, 2, 7, 30));
        setDate(create, R.id.dateTo, day(0, 2, 9, 30));
        save(create);
        // The 07:30 to 09:30 booking overlaps the existing 07:00 to 08:00 E-Learning booking, so
        // the server asks for confirmation, and confirming stores the booking with the required
        // comment.
        awaitDialog("already has Training - E-Learning");
        confirmDialog();
        await(() -> top() == bookings && stored(101, 1).size() == standard + 1);
        RosterData.BookingRecord made = booking(day(0, 2, 7, 30));
        assertEquals(Integer.valueOf(123), made.bookingSubCode);
        assertEquals("Fire service college", made.comment);

        create = openCreate(bookings);
        select(create, R.id.spBookingTypes, "Public Holiday");
        // Public Holiday hides the end date and the code spinner. The stored booking spans the
        // chosen day from 00:00 to 23:59, although 10:00 was set.
        assertEquals(View.GONE, view(create, R.id.dateTo).getVisibility());
        assertEquals(View.GONE, view(create, R.id.spBookingCode).getVisibility());
        setDate(create, R.id.dateFrom, day(0, 5, 10, 0));
        save(create);
        await(() -> top() == bookings && stored(101, 5).size() == 1);
        assertEquals(day(0, 5, 0, 0), stored(101, 5).get(0).startDate);
        assertEquals(day(0, 5, 23, 59), stored(101, 5).get(0).endDate);
    }

    @Test
    public void job16ScaleLeaveInBlockAndAnnualisedMode() throws Exception {
        BookingFragment bookings = openBookings();
        select(openCreate(bookings), R.id.spBookingTypes, "Scale Leave");
        ScaleBookingCreateFragment scale = top(ScaleBookingCreateFragment.class);
        // Block mode needs only a block and a start date; the booking name joins the type with the
        // block label.
        select(scale, R.id.spBlock, "Block C (4 shifts)");
        setDate(scale, R.id.startDate, day(1, 20, 0, 0));
        save(scale);
        await(() -> top() == bookings && stored(101, 2).size() == 1);
        assertEquals("Scale Leave - Block C (4 shifts)", stored(101, 2).get(0).bookingName);

        select(openCreate(bookings), R.id.spBookingTypes, "Scale Leave");
        ScaleBookingCreateFragment annualised = top(ScaleBookingCreateFragment.class);
        // After employee 102 is picked, the form hides the block spinner and takes start and end
        // dates, which are stored unchanged.
        pick(annualised, "miller");
        assertEquals(View.GONE, view(annualised, R.id.spBlock).getVisibility());
        setDate(annualised, R.id.startDate, day(1, 10, 9, 0));
        setDate(annualised, R.id.startDate2, day(1, 12, 17, 0));
        save(annualised);
        await(() -> top() == bookings && stored(102, 2).size() == 1);
        assertEquals(day(1, 10, 9, 0), stored(102, 2).get(0).startDate);
        assertEquals(day(1, 12, 17, 0), stored(102, 2).get(0).endDate);
    }

    @Test
    public void job17PickAnEmployeeAfterPagingAndSearching() throws Exception {
        BookingCreateFragment create = openCreate(openBookings());
        click(view(create, R.id.userSelector));
        EmployeeSelectorFragment picker = top(EmployeeSelectorFragment.class);
        // The picker's first page holds 25 employees, and scrolling to the end loads one more.
        await(() -> rows(picker) == 25);
        scrollToEnd(picker);
        await(() -> rows(picker) == 26);
        assertEquals("Wright, Thomas - TW113", text(row(picker, 25), R.id.title));
        ((EditText) view(picker, R.id.edFilter)).setText("am2");
        await(() -> rows(picker) == 1);
        click(row(picker, 0));
        top(BookingCreateFragment.class);
        assertEquals("Miller, Anna - AM2", text(create.getView(), R.id.txtContacts));
    }

    @Test
    public void createFormShowsItsErrorsInOrderAndSendsNothing() throws Exception {
        BookingCreateFragment create = openCreate(openBookings());
        // Each save reports only the first remaining error, in this order: type, date order, code,
        // sub-code, then the comment that Illness - Other requires. The test fixes each field
        // before saving again.
        save(create);
        assertEquals("Please select a booking type", error(create, R.id.spBookingTypes));
        select(create, R.id.spBookingTypes, "Sickness");
        setDate(create, R.id.dateFrom, day(0, 4, 12, 0));
        setDate(create, R.id.dateTo, day(0, 4, 10, 0));
        save(create);
        assertEquals("The start must be before the end", error(create, R.id.dateFrom));
        setDate(create, R.id.dateTo, day(0, 4, 14, 0));
        save(create);
        assertEquals("Please select a booking code", error(create, R.id.spBookingCode));
        select(create, R.id.spBookingCode, "Illness");
        save(create);
        assertEquals("Please select a booking sub-code", error(create, R.id.spBookingSubCode));
        select(create, R.id.spBookingSubCode, "Other");
        save(create);
        assertEquals("A comment is required for this code", error(create, R.id.reqComments));
        // No booking POST appears in the request log, so no save reached the server.
        assertFalse(server.log.toString().contains("POST /api/v2/booking"));
    }

    @Test
    public void overlapThenBreachAreConfirmedInTurnAndDecliningStoresNothing() throws Exception {
        BookingFragment bookings = openBookings();
        int overtime = stored(101, 4).size();
        BookingCreateFragment create = openCreate(bookings);
        select(create, R.id.spBookingTypes, "Overtime");
        select(create, R.id.spBookingCode, "Overtime Paid");
        setDate(create, R.id.dateFrom, day(0, 2, 6, 0));
        setDate(create, R.id.dateTo, day(0, 2, 20, 0));
        save(create);
        awaitDialog("already has");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(create, top());
        assertEquals(overtime, stored(101, 4).size());

        // Saving again repeats the overlap question and then asks about a working-time breach for
        // the 14-hour booking from 06:00 to 20:00. Confirming both stores the overtime booking
        // together with a breach item starting at 06:00.
        save(create);
        awaitDialog("already has");
        confirmDialog();
        awaitDialog("Working time: the Overtime booking lasts 14.0 hours");
        confirmDialog();
        await(() -> top() == bookings && stored(101, 4).size() == overtime + 1);
        assertTrue(server.data().roster.bookings.stream().anyMatch(b -> b.isBreachItem && b.startDate.equals(day(0, 2, 6, 0))));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRowAndBreachRowsHaveNoMenu() throws Exception {
        BookingFragment bookings = openBookings();
        RosterData.BookingRecord gone = booking(day(0, 2, 7, 0));
        // Removed on the server only, so the list still shows the booking, and deleting it fails
        // with the server's not-found message while the row count stays 25.
        server.data().roster.bookings.remove(gone);
        contextMenu(row(bookings, 0), "Delete");
        confirmDialog();
        awaitDialog("The booking " + gone.id + " of type 1 was not found.");
        assertEquals(25, rows(bookings));
        // Row 14 is a breach row marked with "!"; its long click is not handled, so it opens no
        // context menu.
        assertEquals("!", text(row(bookings, 14), R.id.bookingCode));
        assertFalse(row(bookings, 14).performLongClick());
    }

    @Test
    public void deletesRefusedWithAnEmptyBodyShowTheStatus() throws Exception {
        BookingFragment bookings = openBookings();
        // Replaces the delete handler with a 500 reply without a body. Both the list and the
        // details page then show the status text, and the details page stays on top.
        server.delete("api/v2/booking/{type}/{id}", r -> Reply.json(500, null));
        contextMenu(row(bookings, 0), "Delete");
        confirmDialog();
        awaitDialog("Internal Server Error");
        assertEquals(25, rows(bookings));
        ShadowDialog.getLatestDialog().dismiss();
        click(row(bookings, 0));
        BookingViewFragment details = top(BookingViewFragment.class);
        shadowOf(main).clickMenuItem(R.id.delete);
        confirmDialog();
        awaitDialog("Internal Server Error");
        assertEquals(details, top());
    }

    @Test
    public void aBookingTypesErrorLeavesTheStoredTypes() throws Exception {
        BookingFragment bookings = openBookings();
        // Waits until the booking types are stored locally. Then the types request fails with 500,
        // and the form still offers Sickness from the stored types.
        await(() -> DbBookingType.loadActive().size() > 1);
        server.get("api/v2/bookingtypes", r -> Reply.json(500, null));
        select(openCreate(bookings), R.id.spBookingTypes, "Sickness");
    }

    @Test
    public void otherScaleLeaveWithoutScaleTypesSendsNothing() throws Exception {
        // With no scale types on the server, choosing Other and saving keeps the form on top and
        // sends no POST.
        server.data().roster.scaleTypes.clear();
        select(openCreate(openBookings()), R.id.spBookingTypes, "Scale Leave");
        ScaleBookingCreateFragment scale = top(ScaleBookingCreateFragment.class);
        select(scale, R.id.spBlock, "Other");
        setDate(scale, R.id.startDate, day(1, 20, 0, 0));
        save(scale);
        assertEquals(scale, top());
        assertFalse(server.log.toString().contains("POST /api/v2/booking"));
    }

    @Test
    public void aTimePastTheLastQuarterIsOfferedAsTheNextHour() throws Exception {
        BookingCreateFragment create = openCreate(openBookings());
        select(create, R.id.spBookingTypes, "Sickness");
        // A start of 10:50 is past the 10:45 quarter, so confirming the time dialog without
        // changes sets 11:00.
        setDate(create, R.id.dateFrom, day(0, 4, 10, 50));
        click(view(create, R.id.dateFrom).findViewById(R.id.timeView));
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(day(0, 4, 11, 0), ((DateTimeView) view(create, R.id.dateFrom)).getDateTime());
    }

    @Test
    public void aPendingRefreshIsNotReplacedByTheLoadMoreRow() throws Exception {
        BookingFragment bookings = openBookings();
        server.data().roster.bookings.remove(booking(day(0, 2, 7, 0)));
        // the server answers once the lock is let go, so the refresh is pending while the list ends
        synchronized (server.data()) {
            pullToRefresh(bookings);
            scrollToEnd(bookings);
        }
        // The pending refresh must survive the scroll to the end: once the server answers, the
        // list shows the first page without the removed booking, starting with the 12:00 booking.
        await(() -> rows(bookings) == 25 && text(row(bookings, 0), R.id.date).endsWith("12:00 - 13:00"));
    }
}
