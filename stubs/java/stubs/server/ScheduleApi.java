/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Calendar endpoints: the schedule (shifts from the rota patterns), the rota /
 * rota group / location lists, and the employee list and search.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ScheduleApi {

    private ScheduleApi() {
    }

    static void install(RosterServer s) {
        s.get("api/v2/schedule", ScheduleApi::schedule);
        s.get("api/v2/location/rotas", ScheduleApi::rotas);
        s.get("api/v2/location/rotagroups", ScheduleApi::rotaGroups);
        s.get("api/v2/location/locations/{rotaId}", ScheduleApi::locations);
        s.get("api/v2/employees", r -> employees(r, ""));
        s.get("api/v2/employee/search", r -> employees(r, r.query("searchText")));
    }

    /**
     * One entry per day of the range on which the subject's rota has a shift (rest days have none):
     * the subject is the location, else the rota group, else the rota, else the employee.
     */
    private static Object schedule(Request r) {
        Data d = r.data();
        RosterData roster = d.roster;
        Integer employeeId = r.queryInteger("employeeId");
        Integer rotaId = r.queryInteger("rotaId");
        Integer groupId = r.queryInteger("rotagroupId");
        Integer locationId = r.queryInteger("locationId");
        RosterData.Rota rota;
        String header;
        String employeeText = "Employee";
        String locationText = "Location";
        String locationName = null;
        List<Integer> who = new ArrayList<>();
        if (rotaId != null || groupId != null || locationId != null) {
            RosterData.Location l = locationId == null ? null : roster.location(locationId);
            RosterData.RotaGroup g = groupId == null ? null : roster.rotaGroup(groupId);
            rota = rotaId == null ? null : roster.rota(rotaId);
            if ((locationId != null && l == null) || (groupId != null && g == null) || (rotaId != null && rota == null))
                throw Reply.fail(404, "The rota, rota group or location is not recognised.");
            if (g == null && l != null)
                g = roster.rotaGroup(l.rotaGroupId);
            if (rota == null && g != null)
                rota = roster.rota(g.rotaId);
            header = rota.name + (g != null ? " / " + g.name : "") + (l != null ? " / " + l.name : "");
            locationName = l != null ? l.name : null;
            locationText = l != null ? l.name : g != null ? g.name : rota.name;
            for (Data.Employee e : roster.members(d, rotaId, groupId, locationId))
                who.add(e.id);
        } else if (employeeId != null && employeeId != 0) {
            Data.Employee e = BookingsApi.employee(d, employeeId);
            rota = roster.rotaOf(e);
            RosterData.Location l = roster.location(e.locationId);
            header = RosterData.name(e) + " - " + e.callSign
                    + (rota != null ? " (" + rota.name + ")" : "");
            employeeText = e.forename + " " + e.surname;
            locationName = l != null ? l.name : null;
            who.add(e.id);
        } else {
            return Reply.obj("headerText", "", "employeeButtonText", employeeText, "locationButtonText", locationText,
                    "scheduleList", new ArrayList<>());
        }
        Date from = r.queryDate("startDate");
        Date to = r.queryDate("endDate");
        if (from == null || to == null)
            throw Reply.fail(400, "The start and end dates are required.");
        LocalDate first = RosterData.local(from).toLocalDate();
        LocalDate last = RosterData.local(to).toLocalDate();
        if (last.isBefore(first) || first.plusDays(400).isBefore(last))
            throw Reply.fail(400, "The date range is not valid.");
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm", Locale.UK);
        List<Object> list = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            RosterData.ShiftKind k = roster.shiftOn(rota, day);
            if (k == null)
                continue;
            LocalDateTime[] t = RosterData.shiftTimes(k, day);
            Date dayStart = RosterData.date(day.atStartOfDay());
            Date dayEnd = RosterData.date(day.plusDays(1).atStartOfDay());
            boolean hasBookings = false;
            for (RosterData.BookingRecord b : roster.bookings)
                hasBookings |= who.contains(b.employeeId) && b.overlaps(dayStart, dayEnd);
            list.add(Reply.obj("startTime", RosterData.date(t[0]), "endTime", RosterData.date(t[1]),
                    "startTimeText", t[0].format(hhmm), "endTimeText", t[1].format(hhmm),
                    "foregroundColour", k.foregroundColour, "cellBackgroundColour", k.cellBackgroundColour,
                    "circleBackgroundColour", k.circleBackgroundColour, "circleBorderColour", k.circleBorderColour,
                    "hasCircle", true, "hasBookings", hasBookings, "rotaName", rota.name, "locationName", locationName));
        }
        return Reply.obj("headerText", header, "employeeButtonText", employeeText, "locationButtonText", locationText,
                "scheduleList", list);
    }

    /** model/Rota rows: every rota (the wizard needs at least one). */
    private static Object rotas(Request r) {
        List<Object> result = new ArrayList<>();
        for (RosterData.Rota x : r.data().roster.rotas)
            result.add(Reply.obj("id", x.id, "name", x.name, "callSign", x.callSign));
        return result;
    }

    /** model/RotaGroup rows of the rota. */
    private static Object rotaGroups(Request r) {
        RosterData roster = r.data().roster;
        int rotaId = rota(roster, r.queryInt("rotaId", 0));
        List<Object> result = new ArrayList<>();
        for (RosterData.RotaGroup g : roster.rotaGroups)
            if (g.rotaId == rotaId)
                result.add(Reply.obj("id", g.id, "rotaId", g.rotaId, "name", g.name));
        return result;
    }

    /** model/Location rows of all groups of the rota. */
    private static Object locations(Request r) {
        RosterData roster = r.data().roster;
        int rotaId = rota(roster, r.pathInt("rotaId"));
        List<Object> result = new ArrayList<>();
        for (RosterData.Location l : roster.locations) {
            RosterData.RotaGroup g = roster.rotaGroup(l.rotaGroupId);
            if (g != null && g.rotaId == rotaId)
                result.add(Reply.obj("id", l.id, "name", l.name, "rotaGroupId", l.rotaGroupId));
        }
        return result;
    }

    private static int rota(RosterData roster, int id) {
        if (roster.rota(id) == null)
            throw Reply.fail(404, "The rota " + id + " is not recognised.");
        return id;
    }

    /**
     * model/Employee rows matching the text (surname, forename or call sign, ignoring case); allEmps=false
     * keeps the employees of the user's own rota (everyone when the user has no rota). By surname, forename, id.
     */
    private static Object employees(Request r, String text) {
        Data d = r.data();
        RosterData roster = d.roster;
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        RosterData.Rota own = r.queryBool("allEmps", false) ? null : roster.rotaOf(d.employee(r.user.employeeId));
        List<Data.Employee> rows = new ArrayList<>();
        for (Data.Employee e : d.employees) {
            if (own != null && roster.rotaOf(e) != own)
                continue;
            if (q.isEmpty() || contains(e.surname, q) || contains(e.forename, q) || contains(e.callSign, q))
                rows.add(e);
        }
        rows.sort(Comparator.comparing((Data.Employee e) -> e.surname.toLowerCase(Locale.ROOT))
                .thenComparing(e -> e.forename.toLowerCase(Locale.ROOT)).thenComparingInt(e -> e.id));
        int start = Math.max(0, r.queryInt("startRowIndex", 0));
        int max = Math.max(0, r.queryInt("maximumRows", rows.size()));
        List<Object> result = new ArrayList<>();
        for (int i = start; i < rows.size() && i - start < max; i++) {
            Data.Employee e = rows.get(i);
            result.add(Reply.obj("id", e.id, "forename", e.forename, "surname", e.surname, "callSign", e.callSign,
                    "isAnnualisedHours", Boolean.TRUE.equals(e.isAnnualisedHours)));
        }
        return result;
    }

    private static boolean contains(String field, String q) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(q);
    }
}
