/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Core endpoints: device registration, sign-in, user details, menu, user
 * settings, login-message acknowledgement and booking types (the unread count is in MessagesApi).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoreApi {

    private CoreApi() {
    }

    static void install(RosterServer s) {
        s.route("GET", "api/device/register", false, CoreApi::register);
        s.route("GET", "api/v2/login", false, CoreApi::login);
        s.route("POST", "api/v2/login", false, CoreApi::login);
        s.route("GET", "api/v2/getUserDetails", false, CoreApi::userDetails);
        s.get("api/v2/menu", r -> r.data().menu);
        s.get("api/v2/userSettings", CoreApi::userSettings);
        s.post("api/v2/loginMessageAcknowledge", r -> {
            r.user.loginMessageAcknowledged = true;
            return "Login message acknowledged";
        });
        s.get("api/v2/bookingtypes", CoreApi::bookingTypes);
    }

    /** model/RegisterResult of the tenant with that access code. */
    private static Object register(Request r) {
        Data.Tenant t = r.data().tenantByCode(r.query("accessCode") == null ? "" : r.query("accessCode").trim());
        if (t == null)
            throw Reply.fail(404, "The access code is not recognised.");
        String url = r.server.baseUrl();
        return Reply.obj("Id", t.id, "Name", t.name, "URL", url, "AccessCode", t.accessCode,
                "TwoFactorAuth", t.twoFactorAuth, "AutoLogin", t.autoLogin, "useOAUTH", t.useOAUTH,
                "idaClientID", withUrl(t.idaClientID, url), "idaAuthority", withUrl(t.idaAuthority, url),
                "idaResourceId", withUrl(t.idaResourceId, url), "idaRedirectURI", withUrl(t.idaRedirectURI, url));
    }

    /** GET with Basic, or POST form grant_type=password (form fields first, else Basic). */
    private static Object login(Request r) {
        String grant = r.form("grant_type");
        if ("POST".equals(r.method) && grant != null && !"password".equals(grant))
            throw Reply.fail(400, "The grant type '" + grant + "' is not supported.");
        String userName = r.form("username");
        String password = r.form("password");
        if (userName == null && r.basic() != null) {
            userName = r.basic()[0];
            password = r.basic()[1];
        }
        Data.User u = userName == null ? null : r.data().user(userName.trim());
        if (u == null || u.password == null || !u.password.equals(password))
            throw Reply.fail(400, "The user name or password is incorrect.");
        return loginResult(u, r.server.newSession(u));
    }

    private static Object userDetails(Request r) {
        if (r.user != null)
            return loginResult(r.user, null);
        if (r.token != null && r.token.startsWith("adal-"))
            throw Reply.fail(400, "The account '" + r.token.substring(5) + "' is not known to this service.");
        throw Reply.fail(401, "Authorization has been denied for this request.");
    }

    /** model/LoginResult; no access_token when token is null. */
    static Map<String, Object> loginResult(Data.User u, String token) {
        return Reply.obj("access_token", token, "token_type", token == null ? null : "bearer",
                "EmployeeId", u.employeeId, "UserDisplayName", u.displayName);
    }

    private static Object userSettings(Request r) {
        Data d = r.data();
        Data.Employee e = d.employee(r.user.employeeId);
        return Reply.obj("employeeIsAnnualisedHours", e != null && Boolean.TRUE.equals(e.isAnnualisedHours),
                "roundMinutes", d.roundMinutes,
                "loginMessage", d.loginMessage,
                "loginMessageAcknowledged", r.user.loginMessageAcknowledged,
                "displayDayViewVehicle", d.displayDayViewVehicle,
                "displayCalendarLocationTab", d.displayCalendarLocationTab);
    }

    /** model/BookingType rows: the active ones, only the creatable ones when IsCreate=true. */
    private static Object bookingTypes(Request r) {
        boolean create = r.queryBool("IsCreate", false);
        List<Object> result = new ArrayList<>();
        for (Data.BookingType t : r.data().bookingTypes)
            if (t.isActive && (!create || t.creatable))
                result.add(Reply.obj("id", t.id, "menuName", t.menuName, "displayName", t.displayName,
                        "isActive", t.isActive));
        return result;
    }

    private static String withUrl(String text, String url) {
        return text == null ? null : text.replace("{url}", url);
    }
}
