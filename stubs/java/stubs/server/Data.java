/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. The whole server state: loaded with Gson from the data file at each start,
 * then changed in memory by what the app sends.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Data {
    /** UserSettings values shared by all users. */
    public String loginMessage = "";
    public boolean roundMinutes;
    public Boolean displayDayViewVehicle;
    public Boolean displayCalendarLocationTab;

    public List<Tenant> tenants = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Employee> employees = new ArrayList<>();
    /** Written as model/MenuItem (all rows, inactive ones included). */
    public List<MenuItem> menu = new ArrayList<>();
    public List<BookingType> bookingTypes = new ArrayList<>();
    public List<MessageRecord> messages = new ArrayList<>();
    /** Bookings, calendar, shift adjustments and balances (the "roster" key; see RosterData). */
    public RosterData roster = new RosterData();
    /** Load-time rules applied by MessagesApi.install: extra inbox messages and users (for paging). */
    public MessagesApi.MessageSeries messageSeries;
    public MessagesApi.UserSeries userSeries;
    /** Push registrations kept by DevicesApi: user id -> registration ids. */
    public java.util.Map<Integer, java.util.Set<String>> devices = new java.util.TreeMap<>();

    public static Data load(String path, Gson gson) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return gson.fromJson(text, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the server data file " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    public Tenant tenant(long id) {
        for (Tenant t : tenants)
            if (t.id == id)
                return t;
        return null;
    }

    public Tenant tenantByCode(String accessCode) {
        for (Tenant t : tenants)
            if (t.accessCode != null && t.accessCode.equalsIgnoreCase(accessCode))
                return t;
        return null;
    }

    /** By user name, ignoring case. */
    public User user(String userName) {
        for (User u : users)
            if (u.userName != null && u.userName.equalsIgnoreCase(userName))
                return u;
        return null;
    }

    public User user(int id) {
        for (User u : users)
            if (u.id == id)
                return u;
        return null;
    }

    public Employee employee(int id) {
        for (Employee e : employees)
            if (e.id == id)
                return e;
        return null;
    }

    /** A device registration (answered as model/RegisterResult). ida* strings may contain "{url}". */
    public static class Tenant {
        public long id;
        public String name;
        public String accessCode;
        public boolean twoFactorAuth;
        public boolean autoLogin;
        public boolean useOAUTH;
        public String idaClientID;
        public String idaAuthority;
        public String idaResourceId;
        public String idaRedirectURI;

        public boolean isExternal() {
            return idaResourceId != null && !idaResourceId.isEmpty();
        }
    }

    /** A sign-in account. Users of an external tenant have no password; their userName is the ADAL account. */
    public static class User {
        public int id;
        public String userName;
        public String password;
        public String displayName;
        public int employeeId;
        public String email;
        public long tenant;
        public boolean loginMessageAcknowledged;
    }

    /** Written as model/Employee. */
    public static class Employee {
        public int id;
        public String forename;
        public String surname;
        public String callSign;
        public Boolean isAnnualisedHours;
        /** Where the employee works; the rota group and rota follow from it (0 = none). */
        public int locationId;
    }

    /** Written as model/MenuItem. */
    public static class MenuItem {
        public int id;
        public String menuName;
        public String displayName;
        public boolean IsActive;
    }

    /** model/BookingType plus whether the user may create it (IsCreate=true). */
    public static class BookingType {
        public int id;
        public String menuName;
        public String displayName;
        public boolean isActive;
        public boolean creatable;
    }

    /**
     * One message with the fields of model/Message; the per-user state (read, deleted,
     * acknowledged) lives in each recipient entry, the sender's in senderDeleted/senderDateDeleted.
     */
    public static class MessageRecord {
        public int id;
        @SerializedName("UserMessageTypeID")
        public int userMessageTypeID;
        @SerializedName("JobEmployeeId")
        public int jobEmployeeId;
        public int senderUserId;
        public String senderName;
        public int toUserId;
        public String message;
        public String subject;
        public boolean isPriority;
        public Date dateCreated;
        public Date dateForSending;
        public boolean senderDeleted;
        public Date senderDateDeleted;
        public List<Recipient> recipients = new ArrayList<>();
        /** Load-time rule: when set, dateForSending = the current hour plus this many days. */
        public Integer sendInDays;
        /** A duty offer's (UserMessageTypeID 2) answer: null until the recipient accepts or rejects. */
        public Boolean dutyOfferAccepted;
        public Date dutyOfferAnswered;

        public Recipient recipient(int userId) {
            for (Recipient r : recipients)
                if (r.userId == userId)
                    return r;
            return null;
        }

        /** Sent already: no sending date, or one not in the future. */
        public boolean isDue() {
            return dateForSending == null || !dateForSending.after(new Date());
        }
    }

    /** model/MessageRecipient plus that recipient's state. */
    public static class Recipient {
        public int id;
        public int userId;
        public String userDisplayName;
        public boolean isRead;
        public boolean isDeleted;
        public boolean isAcknowledged;
        public Date dateDeleted;
    }
}
