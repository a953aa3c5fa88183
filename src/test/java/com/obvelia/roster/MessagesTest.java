/*
 * Drives the Messages screens end to end against a stub roster server on the default port, reading
 * results from the screen and from the server's data records and request log. Each test starts
 * from fresh server data through freshServer, then reaches the Inbox through inbox, which other
 * test classes also call. Small helpers find the fragment in the container, read the visible list
 * rows and pick toolbar menu items. Server-side changes are made while holding the lock on the
 * server's data, which also holds back the server's replies until it is released.
 */
package com.obvelia.roster;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelia.roster.activities.AcMain;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.messages.MessageListFragment;
import com.obvelia.roster.messages.MessageViewFragment;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.CheckView;
import com.obvelia.roster.view.RecyclerViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.server.Data;
import stubs.server.RosterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 to 25: message folders, reading, duty offers, compose and reply, delete. */
public class MessagesTest extends AppTestBase {
    /**
     * The activity under test; each test sets it before using the view helpers below, since they
     * all read through it.
     */
    private AcMain main;

    /** Fresh server data for each test; jsmith signed in, the service message acknowledged. */
    @Before
    public void freshServer() {
        // Replacing the server rather than reusing it gives each test the server's starting data,
        // so read flags or sent messages from an earlier test do not carry over; the flag is set
        // before sign-in so it is already in place when the session begins.
        server.stop();
        server = RosterServer.start(RosterServer.DEFAULT_PORT);
        server.data().user("jsmith").loginMessageAcknowledged = true;
        signedIn("jsmith");
    }

    /** Opens the menu (its service message dismissed) and the MESSAGES row: the Inbox. */
    static AcMain inbox() throws Exception {
        // Waits for a dialog to appear and dismisses it before the Messages row is clicked, then
        // waits until the Inbox list has drawn at least one row, so callers can read rows straight
        // away.
        AcMain main = MainMenuTest.openMenu();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        click(MainMenuTest.row(main, "Messages"));
        await(() -> ((RecyclerViewLayout) main.findViewById(R.id.container).findViewById(R.id.list)).getList().getChildCount() > 0);
        return main;
    }

    /**
     * The fragment now shown in the container changes as tests move between list, message, compose
     * and picker pages, so helpers look it up on each call instead of keeping it.
     */
    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private RecyclerView list() {
        return ((RecyclerViewLayout) view(R.id.list)).getList();
    }

    /** The rows on screen: subjects, or user names in the recipient picker. */
    private List<String> rows() {
        // Children without the expected text view, such as a load-more row, are skipped; the text
        // view is the subject on the message list and the title on any other page.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView text = list().getChildAt(i).findViewById(page() instanceof MessageListFragment ? R.id.subject : R.id.title);
            if (text != null)
                result.add(text.getText().toString());
        }
        return result;
    }

    private View row(String text) {
        // Uses the text's position among the collected rows as the child index.
        return list().getChildAt(rows().indexOf(text));
    }

    /** Picks a visible item of the toolbar's options menu. */
    private void menu(int id) {
        android.view.Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Fails the test if the item is hidden, then runs it and drains the main looper so the
        // page has reacted by the time this returns.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** Scrolls down until the list has no "load more" row; returns its row count. */
    private int scrollToEnd() throws Exception {
        RecyclerView list = list();
        // Each pass scrolls to the last item, which asks for the next page, and stops once the
        // last item's view type is no longer 1, the type taken here as the load-more row; the
        // Inbox, for example, ends at 34 items: a first page of 25 and a further 9.
        await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) != 1;
        });
        return list.getAdapter().getItemCount();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work has finished before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Data.MessageRecord message(int id) {
        // Linear search by id; returns null when no record has that id.
        for (Data.MessageRecord m : server.data().messages)
            if (m.id == id)
                return m;
        return null;
    }

    private static Data.MessageRecord lastMessage() {
        // The most recently added record, which the tests treat as the message just sent; throws
        // when the list is empty.
        return server.data().messages.get(server.data().messages.size() - 1);
    }

    /** A message from Anna Miller reaches jsmith's Inbox on the server. */
    static void newMessage(String subject) {
        // Locked on the server's data so the server never sees a half-built record.
        synchronized (server.data()) {
            Data.MessageRecord m = new Data.MessageRecord();
            Data.Recipient to = new Data.Recipient();
            // Message and recipient share an id of 1000 plus the current record count, for example
            // 1040 when 40 records exist, so successive calls give new ids; sender 2 and recipient
            // user 1 are the ids the tests use for Anna Miller and jsmith.
            m.id = to.id = 1000 + server.data().messages.size();
            m.senderUserId = 2;
            m.senderName = "Anna Miller";
            m.subject = m.message = subject;
            // Created and send times are both now, and the refresh checks expect such a message to
            // come first in the list.
            m.dateCreated = m.dateForSending = new Date();
            to.userId = 1;
            m.recipients.add(to);
            server.data().messages.add(m);
        }
    }

    /** Opens message 2 (priority, from Anna Miller) and its Reply page. */
    private void replyToStationMeeting() throws Exception {
        main = inbox();
        click(row("Station meeting"));
        // On the message page action1 is Reply; the body is filled so the reply can be sent as it
        // stands.
        click(view(R.id.action1));
        ((BodyEditView) view(R.id.body)).getEditText().setText("I will be there.");
    }

    @Test
    public void foldersPageAndRefresh() throws Exception {
        main = inbox();
        assertEquals(Arrays.asList("Duty offer: Saturday night shift", "Station meeting"), rows().subList(0, 2));
        // The Inbox ends at 34 rows, and the log must show a request starting at row 34, so the
        // end is only known after one request beyond the last row.
        assertEquals(34, scrollToEnd());
        assertTrue(server.log.toString().contains("type=1&startRowIndex=34"));
        // Each folder is a menu item that swaps the list's contents; await allows for the server
        // round trip.
        menu(R.id.sent);
        await(() -> rows().equals(Arrays.asList("Vehicle check", "Re: Shift swap next week")));
        menu(R.id.scheduled);
        await(() -> rows().equals(Arrays.asList("Rota changes next month")));
        menu(R.id.deleted);
        await(() -> rows().equals(Arrays.asList("Lost keys", "Parking")));
        menu(R.id.inbox);
        await(() -> rows().indexOf("Duty offer: Saturday night shift") == 0);
        // The new message only shows after Refresh, which reloads the list from its first row.
        newMessage("Shift pattern update");
        menu(R.id.refresh);
        await(() -> rows().indexOf("Shift pattern update") == 0);
    }

    @Test
    public void openingMarksReadAndPriorityIsAcknowledged() throws Exception {
        main = inbox();
        click(row("Station meeting"));
        assertTrue(page() instanceof MessageViewFragment);
        // Opening the message is enough for the server to record user 1 as having read it;
        // acknowledging is a separate request, and it hides the button.
        await(() -> message(2).recipient(1).isRead);
        View acknowledge = view(R.id.btnAcknowledge);
        click(acknowledge);
        await(() -> message(2).recipient(1).isAcknowledged);
        assertEquals(View.GONE, acknowledge.getVisibility());
        // Two back presses lead from the message page through the list to the menu, where the
        // unread badge then reads 2.
        main.onBackPressed();
        main.onBackPressed();
        await(() -> text(MainMenuTest.row(main, "Messages").findViewById(R.id.count)).equals("2"));
    }

    @Test
    public void dutyOfferIsAcceptedOrRejected() throws Exception {
        // Runs once per answer, each from fresh server data, since the first run leaves message 5
        // already answered.
        for (boolean accept : new boolean[] {true, false}) {
            freshServer();
            main = inbox();
            click(row("Duty offer: Saturday night shift"));
            click(view(accept ? R.id.btnAccept : R.id.btnReject));
            String answer = accept ? "Duty offer accepted" : "Duty offer rejected";
            // After answering, the app shows a toast, stores the choice on message 5 and returns
            // to the message list.
            await(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(accept, message(5).dutyOfferAccepted);
            assertTrue(page() instanceof MessageListFragment);
        }
    }

    @Test
    public void composeToTwoPickedRecipientsWithPriorityTickedThroughItsCaptionRow() throws Exception {
        main = inbox();
        menu(R.id.add);
        // Kept so the test can check that closing the recipient picker brings back this same
        // compose fragment with its ticked state.
        Fragment create = page();
        click(view(R.id.checkBoxPriority));
        // Tapping the recipients row opens the picker, whose rows are user names; it holds 32
        // users once scrolled to the end.
        click(view(R.id.txtContactsParent));
        await(() -> rows().contains("amiller"));
        assertEquals(32, scrollToEnd());
        click(row("staff28"));
        ((EditText) view(R.id.edFilter)).setText("member 05");
        await(() -> rows().equals(Arrays.asList("staff05")));
        click(row("staff05"));
        // Here action1 is Done, which closes the picker and lists both users in the order picked.
        click(view(R.id.action1));
        assertSame(create, page());
        assertTrue(text(view(R.id.txtContacts)).matches("staff28 \\(.+\\), staff05 \\(.+\\)"));
        assertTrue(((CheckView) view(R.id.checkBoxPriority)).getCheckBox().isChecked());
        ((EditText) view(R.id.subject)).setText("Rota swap");
        ((BodyEditView) view(R.id.body)).getEditText().setText("Can anyone swap?");
        // The sent record keeps recipients in pick order: staff28 as user 38, then staff05 as user
        // 15.
        click(view(R.id.action1));
        await(() -> page() instanceof MessageListFragment);
        Data.MessageRecord sent = lastMessage();
        assertEquals("Rota swap", sent.subject);
        assertTrue(sent.isPriority);
        assertEquals(38, sent.recipients.get(0).userId);
        assertEquals(15, sent.recipients.get(1).userId);
    }

    @Test
    public void replyGoesToTheSenderWithReSubjectAndPriority() throws Exception {
        replyToStationMeeting();
        // A reply prefixes the subject with RE:, addresses the original sender and carries over
        // the priority of the message it answers.
        assertEquals("RE: Station meeting", text(view(R.id.subject)));
        assertEquals("Anna Miller", text(view(R.id.txtContacts)));
        assertTrue(((CheckView) view(R.id.checkBoxPriority)).getCheckBox().isChecked());
        click(view(R.id.action1));
        await(() -> "RE: Station meeting".equals(lastMessage().subject));
        assertTrue(lastMessage().isPriority);
        assertEquals(2, lastMessage().recipients.get(0).userId);
    }

    @Test
    public void deletedMessageMovesToDeleted() throws Exception {
        main = inbox();
        // A long press opens a dialog of actions; the loop clicks the entry whose text is the
        // delete string, and the confirmation is then accepted.
        row("Station meeting").performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(main.getString(R.string.delete)))
                items.performItemClick(null, i, 0);
        confirmDialog();
        // Deleting flags jsmith's recipient record as deleted, so the message leaves the Inbox and
        // then shows under Deleted.
        await(() -> message(2).recipient(1).isDeleted && !rows().contains("Station meeting"));
        menu(R.id.deleted);
        await(() -> rows().contains("Station meeting"));
    }

    @Test
    public void composeIsValidatedInOrder() throws Exception {
        main = inbox();
        menu(R.id.add);
        EditText subject = (EditText) view(R.id.subject), body = ((BodyEditView) view(R.id.body)).getEditText();
        DateTimeView sendAt = (DateTimeView) view(R.id.startDateTime);
        // Each Send shows only the first rule still broken, in this order: a recipient, a subject,
        // a body, then a send time in the future.
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.recipient_required), ((TextView) view(R.id.editError)).getError().toString());
        click(view(R.id.txtContactsParent));
        await(() -> rows().contains("amiller"));
        click(row("amiller"));
        click(view(R.id.action1)); // Done
        click(view(R.id.action1)); // Send
        assertEquals(main.getString(R.string.subject_required), subject.getError().toString());
        subject.setText("Parking");
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.message_required), body.getError().toString());
        body.setText("Closed on Thursday.");
        click(((CheckView) view(R.id.checkBoxScheduled)).getCheckBox());
        // One hour, 3600000 ms, in the past.
        sendAt.setDateTime(new Date(System.currentTimeMillis() - 3600000));
        click(view(R.id.action1));
        assertEquals(main.getString(R.string.FutureDateRequired),
                ((TextView) sendAt.findViewById(R.id.editError)).getError().toString());
        // None of these refused attempts may reach the server's message endpoint.
        assertFalse(server.log.toString().contains("POST /api/v2/message "));
    }

    @Test
    public void scheduledMessageWaitsInScheduled() throws Exception {
        replyToStationMeeting();
        long now = System.currentTimeMillis();
        // Ticking Scheduled shows the send-time field, prefilled with a time after now and at most
        // 15 minutes, 900000 ms, ahead.
        click(((CheckView) view(R.id.checkBoxScheduled)).getCheckBox());
        DateTimeView sendAt = (DateTimeView) view(R.id.startDateTime);
        assertEquals(View.VISIBLE, sendAt.getVisibility());
        long proposed = sendAt.getDateTime().getTime();
        assertTrue(proposed > now && proposed <= now + 15 * 60000);
        // Moved on by a day, 24 × 3600000 ms, the time must reach the server unchanged as
        // dateForSending, and the reply must then wait in Scheduled after the existing scheduled
        // message.
        Date tomorrow = new Date(sendAt.getDateTime().getTime() + 24 * 3600000L);
        sendAt.setDateTime(tomorrow);
        click(view(R.id.action1));
        await(() -> "RE: Station meeting".equals(lastMessage().subject));
        assertEquals(tomorrow, lastMessage().dateForSending);
        menu(R.id.scheduled);
        await(() -> rows().equals(Arrays.asList("Rota changes next month", "RE: Station meeting")));
    }

    @Test
    public void failedPageDropsItsLoadMoreRow() throws Exception {
        main = inbox();
        // With the server stopped the next page fails, and the list must keep its first 25 rows
        // and drop its load-more row, or scrollToEnd would never finish; finally restarts the
        // server whatever the result.
        server.stop();
        try {
            assertEquals(25, scrollToEnd());
        } finally {
            server = RosterServer.start(RosterServer.DEFAULT_PORT);
        }
    }

    @Test
    public void aPendingRefreshIsNotReplacedByTheLoadMoreRow() throws Exception {
        main = inbox();
        newMessage("Shift pattern update");
        // the server answers once the lock is let go, so the refresh is pending while the list ends
        synchronized (server.data()) {
            menu(R.id.refresh);
            list().scrollToPosition(list().getAdapter().getItemCount() - 1);
            idle();
        }
        await(() -> {
            list().scrollToPosition(0);
            idle();
            return rows().indexOf("Shift pattern update") == 0;
        });
    }
}
