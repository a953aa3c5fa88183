/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Shift-adjustment endpoints: the adjustment types and create (with the same
 * confirmation round as bookings); a created adjustment is stored as a ShiftAdjustment (8)
 * booking of the source employee.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class AdjustmentsApi {

    private AdjustmentsApi() {
    }

    /** The POST body (model/Adjustment). */
    static class AdjustmentBody {
        String typeId;
        int sourceEmployeeId;
        int destinationEmployeeId;
        int rotaId;
        int rotaGroupId;
        int locationId;
        Date startDate;
        Date endDate;
        String comment;
    }

    static void install(RosterServer s) {
        s.get("api/v2/adjustment/types", r -> {
            List<Object> result = new ArrayList<>();
            for (RosterData.AdjustmentType t : r.data().roster.adjustmentTypes)
                result.add(Reply.obj("id", t.id, "name", t.name, "byLocation", t.byLocation));
            return result;
        });
        s.post("api/v2/adjustment", AdjustmentsApi::create);
    }

    private static Object create(Request r) {
        Data d = r.data();
        RosterData roster = d.roster;
        AdjustmentBody body = r.body(AdjustmentBody.class);
        if (body == null)
            throw Reply.fail(400, "The shift adjustment is missing.");
        RosterData.AdjustmentType type = null;
        for (RosterData.AdjustmentType t : roster.adjustmentTypes)
            if (String.valueOf(t.id).equals(BookingsApi.trim(body.typeId)))
                type = t;
        if (type == null)
            throw Reply.fail(400, "The adjustment type is not recognised.");
        Data.Employee source = d.employee(body.sourceEmployeeId);
        if (source == null)
            throw Reply.fail(400, "The source employee is not recognised.");
        Data.Employee dest = null;
        String destination;
        if (type.byLocation) {
            destination = destination(roster, body);
        } else {
            dest = d.employee(body.destinationEmployeeId);
            if (dest == null)
                throw Reply.fail(400, "The destination employee is not recognised.");
            if (dest.id == source.id)
                throw Reply.fail(400, "The destination employee must differ from the source employee.");
            destination = RosterData.name(dest);
        }
        if (body.startDate == null || body.endDate == null)
            throw Reply.fail(400, "Start and end dates are required.");
        if (body.startDate.after(body.endDate))
            throw Reply.fail(400, "The start date must not be after the end date.");
        List<String> overlaps = roster.overlapLines(d, source.id, body.startDate, body.endDate);
        if (dest != null)
            overlaps.addAll(roster.overlapLines(d, dest.id, body.startDate, body.endDate));
        List<String> breaches = new ArrayList<>();
        double hours = RosterData.hours(body.startDate, body.endDate);
        if (type.maxHours != null && hours > type.maxHours)
            breaches.add(String.format(Locale.UK, "Working time: the %s lasts %.1f hours, more than the %s hours allowed.",
                    type.name, hours, BookingsApi.number(type.maxHours)));
        Reply confirm = BookingsApi.confirmation(r, overlaps, breaches);
        if (confirm != null)
            return confirm;
        RosterData.BookingRecord b = new RosterData.BookingRecord();
        b.employeeId = source.id;
        b.bookingType = 8;
        b.startDate = body.startDate;
        b.endDate = body.endDate;
        b.bookingName = type.name + ": " + destination;
        b.comment = BookingsApi.trim(body.comment);
        List<String> messages = new ArrayList<>();
        messages.add("Shift adjustment created.");
        BookingsApi.store(r, b, breaches, messages);
        return Reply.obj("messages", messages);
    }

    /** "Rota / Group / Location" of the chosen ids (0 = not chosen), which must exist and belong together. */
    private static String destination(RosterData roster, AdjustmentBody body) {
        if (body.rotaId == 0 && body.rotaGroupId == 0 && body.locationId == 0)
            throw Reply.fail(400, "Choose a destination rota, rota group or location.");
        RosterData.Rota rota = body.rotaId == 0 ? null : roster.rota(body.rotaId);
        RosterData.RotaGroup g = body.rotaGroupId == 0 ? null : roster.rotaGroup(body.rotaGroupId);
        RosterData.Location l = body.locationId == 0 ? null : roster.location(body.locationId);
        if ((body.rotaId != 0 && rota == null) || (body.rotaGroupId != 0 && g == null) || (body.locationId != 0 && l == null))
            throw Reply.fail(400, "The destination rota, rota group or location is not recognised.");
        if (l != null && g != null && l.rotaGroupId != g.id)
            throw Reply.fail(400, "The location " + l.name + " does not belong to the rota group " + g.name + ".");
        if (g == null && l != null)
            g = roster.rotaGroup(l.rotaGroupId);
        if (rota != null && g != null && g.rotaId != rota.id)
            throw Reply.fail(400, "The destination does not belong to the rota " + rota.name + ".");
        if (rota == null)
            rota = roster.rota(g.rotaId);
        return rota.name + (g != null ? " / " + g.name : "") + (l != null ? " / " + l.name : "");
    }
}
