/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Message endpoints: folders (Inbox, Sent, Scheduled, Deleted), unread count,
 * read, acknowledge, duty-offer answers, compose, delete and the recipient search.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessagesApi {
    static final int INBOX = 1, SENT = 2, SCHEDULED = 3, DELETED = 4;
    static final int DUTY_OFFER = 2;

    /** Load-time rule: count messages to one user, senders in turn, hoursApart from start on. */
    static class MessageSeries {
        int firstId;
        int count;
        int[] senderUserIds;
        int toUserId;
        String subject;
        String message;
        Date start;
        int hoursApart;
        boolean read;
    }

    /** Load-time rule: count users without password; %d in the texts is the number 1..count. */
    static class UserSeries {
        int firstId;
        int count;
        long tenant;
        String userName;
        String displayName;
        String email;
    }

    private MessagesApi() {
    }

    static void install(RosterServer s) {
        generate(s.data());
        s.get("api/v2/user/messages", MessagesApi::folder);
        s.get("api/v2/messages/countUnread", MessagesApi::countUnread);
        s.put("api/v2/messages/read/{id}", r -> {
            inboxCopy(r).isRead = true;
            return "Message marked as read";
        });
        s.put("api/v2/messages/acknowledge/{id}", MessagesApi::acknowledge);
        s.post("api/v2/messages/acceptdutyoffer", MessagesApi::answerDutyOffer);
        s.post("api/v2/message", MessagesApi::create);
        s.delete("api/v2/messages/{id}", MessagesApi::delete);
        s.get("api/v2/users/search", MessagesApi::searchUsers);
    }

    /** Applies the data's series and sendInDays rules. */
    private static void generate(Data d) {
        int recipientId = 0;
        for (Data.MessageRecord m : d.messages)
            for (Data.Recipient rec : m.recipients)
                recipientId = Math.max(recipientId, rec.id);
        UserSeries us = d.userSeries;
        for (int i = 1; us != null && i <= us.count; i++) {
            Data.User u = new Data.User();
            u.id = us.firstId + i - 1;
            u.userName = String.format(us.userName, i);
            u.displayName = String.format(us.displayName, i);
            u.email = String.format(us.email, i);
            u.tenant = us.tenant;
            d.users.add(u);
        }
        MessageSeries ms = d.messageSeries;
        for (int i = 0; ms != null && i < ms.count; i++) {
            Data.MessageRecord m = new Data.MessageRecord();
            m.id = ms.firstId + i;
            Data.User sender = d.user(ms.senderUserIds[i % ms.senderUserIds.length]);
            m.senderUserId = sender.id;
            m.senderName = sender.displayName;
            m.subject = String.format(ms.subject, i + 1);
            m.message = String.format(ms.message, i + 1);
            m.dateCreated = new Date(ms.start.getTime() + i * ms.hoursApart * 3600000L);
            m.dateForSending = m.dateCreated;
            m.recipients.add(recipient(d, ++recipientId, ms.toUserId));
            m.recipients.get(0).isRead = ms.read;
            d.messages.add(m);
        }
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (Data.MessageRecord m : d.messages) {
            if (m.sendInDays != null) {
                Calendar c = (Calendar) hour.clone();
                c.add(Calendar.DAY_OF_MONTH, m.sendInDays);
                m.dateForSending = c.getTime();
            }
        }
    }

    private static Data.Recipient recipient(Data d, int id, int userId) {
        Data.Recipient rec = new Data.Recipient();
        rec.id = id;
        rec.userId = userId;
        rec.userDisplayName = d.user(userId).displayName;
        return rec;
    }

    private static Date sendDate(Data.MessageRecord m) {
        return m.dateForSending != null ? m.dateForSending : m.dateCreated;
    }

    /** Due and not withdrawn: a message its sender deleted before its sending time never goes out. */
    static boolean delivered(Data.MessageRecord m) {
        return m.isDue() && !(m.senderDeleted && m.senderDateDeleted != null
                && sendDate(m) != null && m.senderDateDeleted.before(sendDate(m)));
    }

    /** The user's delivered recipient copy, or null. */
    private static Data.Recipient inboxCopy(Data.MessageRecord m, int userId) {
        Data.Recipient rec = m.recipient(userId);
        return rec != null && delivered(m) ? rec : null;
    }

    private static Data.MessageRecord message(Data d, int id) {
        for (Data.MessageRecord m : d.messages)
            if (m.id == id)
                return m;
        return null;
    }

    /** The token user's delivered copy of message {id}; 404 when there is none. */
    private static Data.Recipient inboxCopy(Request r) {
        Data.MessageRecord m = message(r.data(), r.pathInt("id"));
        Data.Recipient rec = m == null ? null : inboxCopy(m, r.user.id);
        if (rec == null)
            throw Reply.fail(404, "The message " + r.path("id") + " was not found in your inbox.");
        return rec;
    }

    /** One folder of the user, newest (sending date, then id) first, paged. */
    private static Object folder(Request r) {
        Integer type = r.queryInteger("type");
        if (type == null)
            throw Reply.fail(400, "The message type is required.");
        if (type < INBOX || type > DELETED)
            throw Reply.fail(400, "The message type " + type + " is not valid (1 Inbox, 2 Sent, 3 Scheduled, 4 Deleted).");
        int userId = r.user.id;
        List<Data.MessageRecord> rows = new ArrayList<>();
        for (Data.MessageRecord m : r.data().messages) {
            Data.Recipient rec = inboxCopy(m, userId);
            boolean mine = m.senderUserId == userId;
            if (type == INBOX ? rec != null && !rec.isDeleted
                    : type == SENT ? mine && !m.senderDeleted && m.isDue()
                    : type == SCHEDULED ? mine && !m.senderDeleted && !m.isDue()
                    : rec != null && rec.isDeleted || mine && m.senderDeleted)
                rows.add(m);
        }
        Collections.sort(rows, new Comparator<Data.MessageRecord>() {
            @Override
            public int compare(Data.MessageRecord a, Data.MessageRecord b) {
                int c = sendDate(b).compareTo(sendDate(a));
                return c != 0 ? c : Integer.compare(b.id, a.id);
            }
        });
        List<Object> result = new ArrayList<>();
        for (Data.MessageRecord m : page(r, rows)) {
            Data.Recipient rec = inboxCopy(m, userId);
            boolean received = type == INBOX || type == DELETED && rec != null && rec.isDeleted;
            result.add(received ? received(m, rec) : sent(m));
        }
        return result;
    }

    /** model/Message as the recipient sees it (no recipients, so Reply goes to the sender). */
    private static Map<String, Object> received(Data.MessageRecord m, Data.Recipient rec) {
        String status = null;
        if (m.userMessageTypeID == DUTY_OFFER && m.dutyOfferAccepted != null)
            status = m.dutyOfferAccepted ? "Offer accepted" : "Offer rejected";
        else if (m.isPriority && rec.isAcknowledged)
            status = "Acknowledged";
        return message(m, rec.userId, rec.isDeleted, rec.isRead, status, rec.isAcknowledged, rec.dateDeleted, null);
    }

    /** model/Message as the sender sees it, with the recipients and "Acknowledged n/m" on priority messages. */
    private static Map<String, Object> sent(Data.MessageRecord m) {
        int acknowledged = 0;
        List<Object> recipients = new ArrayList<>();
        for (Data.Recipient rec : m.recipients) {
            if (rec.isAcknowledged)
                acknowledged++;
            recipients.add(Reply.obj("id", rec.id, "userDisplayName", rec.userDisplayName, "userId", rec.userId));
        }
        String status = m.isPriority || m.userMessageTypeID == DUTY_OFFER
                ? "Acknowledged " + acknowledged + "/" + m.recipients.size() : null;
        return message(m, 0, m.senderDeleted, true, status, acknowledged == m.recipients.size(),
                m.senderDateDeleted, recipients);
    }

    private static Map<String, Object> message(Data.MessageRecord m, int toUserId, boolean isDeleted, boolean isRead,
                                               String acknowledgedStatus, boolean isAcknowledged, Date dateDeleted,
                                               List<Object> recipients) {
        return Reply.obj("id", m.id, "UserMessageTypeID", m.userMessageTypeID, "JobEmployeeId", m.jobEmployeeId,
                "senderUserId", m.senderUserId, "senderName", m.senderName, "toUserId", toUserId,
                "message", m.message, "subject", m.subject, "isDeleted", isDeleted, "isRead", isRead,
                "acknowledgedStatus", acknowledgedStatus, "isPriority", m.isPriority,
                "isAcknowledged", isAcknowledged, "dateDeleted", dateDeleted, "dateCreated", m.dateCreated,
                "dateForSending", sendDate(m), "recipients", recipients);
    }

    /** Inbox messages of the user that are not read. */
    private static Object countUnread(Request r) {
        int count = 0;
        for (Data.MessageRecord m : r.data().messages) {
            Data.Recipient rec = inboxCopy(m, r.user.id);
            if (rec != null && !rec.isRead && !rec.isDeleted)
                count++;
        }
        return Reply.obj("unreadCount", count);
    }

    private static Object acknowledge(Request r) {
        Data.Recipient rec = inboxCopy(r);
        rec.isRead = true;
        if (rec.isAcknowledged)
            return "The message has already been acknowledged.";
        rec.isAcknowledged = true;
        return "Message acknowledged";
    }

    /** Records the user's answer to the duty offer with that JobEmployeeId; only the first answer counts. */
    private static Object answerDutyOffer(Request r) {
        Integer jobEmployeeId = r.queryInteger("breachRepairJobEmployeeId");
        if (jobEmployeeId == null)
            throw Reply.fail(400, "breachRepairJobEmployeeId is required.");
        String accept = r.query("accept");
        if (!"true".equalsIgnoreCase(accept) && !"false".equalsIgnoreCase(accept))
            throw Reply.fail(400, "accept must be true or false.");
        for (Data.MessageRecord m : r.data().messages) {
            Data.Recipient rec = inboxCopy(m, r.user.id);
            if (m.userMessageTypeID != DUTY_OFFER || m.jobEmployeeId != jobEmployeeId || rec == null)
                continue;
            if (m.dutyOfferAccepted != null)
                return "You have already " + (m.dutyOfferAccepted ? "accepted" : "rejected") + " this duty offer.";
            m.dutyOfferAccepted = Boolean.parseBoolean(accept);
            m.dutyOfferAnswered = new Date();
            rec.isRead = true;
            rec.isAcknowledged = true;
            return m.dutyOfferAccepted ? "Duty offer accepted" : "Duty offer rejected";
        }
        throw Reply.fail(404, "The duty offer " + jobEmployeeId + " was not found.");
    }

    /** Stores a message from the token user; scheduled when dateForSending is in the future. */
    private static Object create(Request r) {
        Data d = r.data();
        Data.MessageRecord in = r.body(Data.MessageRecord.class);
        if (in == null)
            throw Reply.fail(400, "The message is required.");
        if (in.recipients == null || in.recipients.isEmpty())
            throw Reply.fail(400, "Please add at least one recipient.");
        for (Data.Recipient rec : in.recipients)
            if (d.user(rec.userId) == null)
                throw Reply.fail(400, "The recipient " + rec.userId + " is not a known user.");
        if (in.subject == null || in.subject.trim().isEmpty())
            throw Reply.fail(400, "Please enter a subject.");
        if (in.message == null || in.message.trim().isEmpty())
            throw Reply.fail(400, "Please enter a message.");
        Date now = new Date();
        if (in.dateForSending != null && in.dateForSending.getTime() < now.getTime() - 60000)
            throw Reply.fail(400, "Please choose a date and time in the future.");

        int id = 0, recipientId = 0;
        for (Data.MessageRecord m : d.messages) {
            id = Math.max(id, m.id);
            for (Data.Recipient rec : m.recipients)
                recipientId = Math.max(recipientId, rec.id);
        }
        Data.MessageRecord m = new Data.MessageRecord();
        m.id = id + 1;
        m.senderUserId = r.user.id;
        m.senderName = r.user.displayName;
        m.subject = in.subject.trim();
        m.message = in.message.trim();
        m.isPriority = in.isPriority;
        m.dateCreated = now;
        m.dateForSending = in.dateForSending != null ? in.dateForSending : now;
        Map<Integer, Data.Recipient> recipients = new LinkedHashMap<>();
        for (Data.Recipient rec : in.recipients)
            if (!recipients.containsKey(rec.userId))
                recipients.put(rec.userId, recipient(d, ++recipientId, rec.userId));
        m.recipients.addAll(recipients.values());
        d.messages.add(m);
        return Reply.obj("Message", m.isDue() ? "Message sent"
                : "Message scheduled for " + Dates.format(m.dateForSending).replace('T', ' '));
    }

    /** Moves the user's copies (received and sent) of the message to Deleted. */
    private static Object delete(Request r) {
        Data.MessageRecord m = message(r.data(), r.pathInt("id"));
        Data.Recipient rec = m == null ? null : inboxCopy(m, r.user.id);
        boolean sender = m != null && m.senderUserId == r.user.id;
        if (rec == null && !sender)
            throw Reply.fail(404, "The message " + r.path("id") + " was not found.");
        boolean changed = false;
        Date now = new Date();
        if (rec != null && !rec.isDeleted) {
            rec.isDeleted = true;
            rec.dateDeleted = now;
            changed = true;
        }
        if (sender && !m.senderDeleted) {
            m.senderDeleted = true;
            m.senderDateDeleted = now;
            changed = true;
        }
        if (!changed)
            throw Reply.fail(400, "The message has already been deleted.");
        return Reply.obj("Message", "Message deleted");
    }

    /** model/User rows whose user name, display name or e-mail contains searchText; by user name, paged. */
    private static Object searchUsers(Request r) {
        String text = r.query("searchText") == null ? "" : r.query("searchText").trim().toLowerCase();
        List<Data.User> rows = new ArrayList<>();
        for (Data.User u : r.data().users)
            if (contains(u.userName, text) || contains(u.displayName, text) || contains(u.email, text))
                rows.add(u);
        Collections.sort(rows, new Comparator<Data.User>() {
            @Override
            public int compare(Data.User a, Data.User b) {
                int c = a.userName.compareToIgnoreCase(b.userName);
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });
        List<Object> result = new ArrayList<>();
        for (Data.User u : page(r, rows))
            result.add(Reply.obj("id", u.id, "username", u.userName, "email", u.email, "employeeId", u.employeeId,
                    "userDisplayName", u.displayName));
        return result;
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    /** Rows startRowIndex .. startRowIndex+maximumRows-1 (defaults 0 and 25). */
    static <T> List<T> page(Request r, List<T> rows) {
        int start = r.queryInt("startRowIndex", 0);
        int max = r.queryInt("maximumRows", 25);
        if (start < 0)
            throw Reply.fail(400, "startRowIndex must not be negative.");
        if (max < 1)
            throw Reply.fail(400, "maximumRows must be at least 1.");
        return start >= rows.size() ? new ArrayList<T>() : rows.subList(start, Math.min(rows.size(), start + max));
    }
}
