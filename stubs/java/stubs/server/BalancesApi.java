/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Leave-balance endpoints: the active balance types and, for the user's
 * employee, each type's entitlement against the hours of its bookings in the current year.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BalancesApi {

    private BalancesApi() {
    }

    static void install(RosterServer s) {
        s.get("api/v2/balancesmenu", r -> {
            List<Object> result = new ArrayList<>();
            for (RosterData.BalanceType t : r.data().roster.balanceTypes)
                if (t.isActive)
                    result.add(Reply.obj("id", t.id, "menuName", t.menuName, "displayName", t.displayName,
                            "IsActive", true));
            return result;
        });
        s.get("api/v2/balanceinfo", BalancesApi::info);
    }

    /**
     * model/Balance: Entitlement, Carried over, Taken (booked hours of this year before now), Booked (from now
     * to the year's end) and Remaining, in hours.
     */
    private static Object info(Request r) {
        Data d = r.data();
        int menuId = r.queryInt("menuId", 0);
        RosterData.BalanceType type = null;
        for (RosterData.BalanceType t : d.roster.balanceTypes)
            if (t.id == menuId && t.isActive)
                type = t;
        if (type == null)
            throw Reply.fail(404, "The balance type " + menuId + " is not recognised.");
        Data.Employee e = d.employee(r.user.employeeId);
        if (e == null)
            throw Reply.fail(400, "No employee is linked to this user.");
        double entitlement = type.entitlementHours;
        for (RosterData.Entitlement x : type.entitlements)
            if (x.employeeId == e.id)
                entitlement = x.hours;
        LocalDate year = LocalDate.now().withDayOfYear(1);
        Date yearStart = RosterData.date(year.atStartOfDay());
        Date yearEnd = RosterData.date(year.plusYears(1).atStartOfDay());
        Date now = new Date();
        double taken = 0;
        double booked = 0;
        Date next = null;
        for (RosterData.BookingRecord b : d.roster.bookings) {
            if (b.isBreachItem || b.employeeId != e.id || b.bookingType != type.bookingType
                    || (type.bookingCode != null && !type.bookingCode.equals(b.bookingCode)))
                continue;
            taken += overlap(b, yearStart, now.before(yearEnd) ? now : yearEnd);
            booked += overlap(b, now.after(yearStart) ? now : yearStart, yearEnd);
            if (b.startDate.after(now) && b.startDate.before(yearEnd) && (next == null || b.startDate.before(next)))
                next = b.startDate;
        }
        List<Object> rows = new ArrayList<>();
        rows.add(row("Entitlement", entitlement));
        rows.add(row("Carried over", type.carriedOverHours));
        rows.add(row("Taken", taken));
        rows.add(row("Booked", booked));
        rows.add(row("Remaining", entitlement + type.carriedOverHours - taken - booked));
        return Reply.obj("Id", type.id, "headerText", type.displayName + " " + year.getYear() + " - " + RosterData.name(e),
                "dateOfNextBooking", next, "balanceList", rows);
    }

    private static double overlap(RosterData.BookingRecord b, Date from, Date to) {
        long start = Math.max(b.startDate.getTime(), from.getTime());
        long end = Math.min(b.endDate.getTime(), to.getTime());
        return end > start ? (end - start) / 3600000.0 : 0;
    }

    private static Object row(String text, double hours) {
        return Reply.obj("Text", text, "Value", String.format(Locale.UK, "%.2f hrs", hours));
    }
}
