/*
 * Small replacement of the app's roster server, written for this project; used by the tests and
 * the start command. Booking endpoints: the booking list, absence codes, create (with the
 * confirmation round), delete, and scale leave (types, blocks, create).
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BookingsApi {

    private BookingsApi() {
    }

    /** The POST body (model/Booking as the create screens send it). */
    static class BookingBody {
        int employeeId;
        Integer bookingType;
        Date startDate;
        Date endDate;
        Date startDate2;
        Date startDate3;
        Date returnDate;
        String bookingCode;
        String bookingSubCode;
        String comment;
        String mandatoryField;
        int scaleBlockId;
        int scaleTypeId;
        int shiftCount;
    }

    static void install(RosterServer s) {
        s.data().roster.prepare(s.data());
        s.get("api/v2/employee/{employeeId}/bookings", BookingsApi::bookings);
        s.get("api/v2/bookingcodes", BookingsApi::bookingCodes);
        s.post("api/v2/booking", BookingsApi::create);
        s.delete("api/v2/booking/{type}/{id}", BookingsApi::delete);
        s.get("api/v2/scale/types/{employeeId}", BookingsApi::scaleTypes);
        s.get("api/v2/scale/{year}/{employeeId}", BookingsApi::scaleBlocks);
        s.post("api/v2/booking/scale", BookingsApi::createScale);
    }

    /**
     * Bookings of the employee (path id), or with path id 0 of the members of the rota / group / location,
     * overlapping the date range, filtered by type, code, sub-code and overtime; by start then id; paged.
     */
    private static Object bookings(Request r) {
        Data d = r.data();
        RosterData roster = d.roster;
        int employeeId = r.pathInt("employeeId");
        Integer rotaId = r.queryInteger("rotaId");
        Integer groupId = r.queryInteger("rotagroupId");
        Integer locationId = r.queryInteger("locationId");
        List<Integer> who = new ArrayList<>();
        if (employeeId != 0) {
            who.add(employee(d, employeeId).id);
        } else if (rotaId != null || groupId != null || locationId != null) {
            for (Data.Employee e : roster.members(d, rotaId, groupId, locationId))
                who.add(e.id);
        }
        int type = r.queryInt("type", 0);
        Integer code = r.queryInteger("bookingCode");
        Integer subCode = r.queryInteger("bookingSubCode");
        boolean overtime = r.queryBool("includeOvertime", true);
        Date from = r.queryDate("bookingStartDate");
        Date to = r.queryDate("bookingEndDate");
        List<RosterData.BookingRecord> rows = new ArrayList<>();
        for (RosterData.BookingRecord b : roster.bookings) {
            if (!who.contains(b.employeeId)
                    || (from != null && b.endDate.before(from)) || (to != null && b.startDate.after(to))
                    || (!overtime && b.bookingType == 4))
                continue;
            if (b.isBreachItem ? type != 0 || code != null || subCode != null
                    : (type != 0 && b.bookingType != type) || (code != null && !code.equals(b.bookingCode))
                    || (subCode != null && !subCode.equals(b.bookingSubCode)))
                continue;
            rows.add(b);
        }
        rows.sort(Comparator.comparing((RosterData.BookingRecord b) -> b.startDate).thenComparingInt(b -> b.id));
        int start = Math.max(0, r.queryInt("startRowIndex", 0));
        int max = Math.max(0, r.queryInt("maximumRows", rows.size()));
        List<Object> result = new ArrayList<>();
        for (int i = start; i < rows.size() && i - start < max; i++)
            result.add(roster.json(d, rows.get(i)));
        return result;
    }

    /** model/AbsenceCode rows of that booking type; all codes for 0. */
    private static Object bookingCodes(Request r) {
        int type = r.queryInt("bookingItemType", 0);
        List<Object> result = new ArrayList<>();
        for (RosterData.AbsenceCode c : r.data().roster.absenceCodes) {
            if (type != 0 && c.bookingType != type)
                continue;
            List<Object> subs = new ArrayList<>();
            for (RosterData.SubCode s : c.subCodes)
                subs.add(Reply.obj("parentId", c.id, "id", s.id, "name", s.name, "description", s.description,
                        "mandatoryComment", s.mandatoryComment));
            result.add(Reply.obj("id", c.id, "name", c.name, "description", c.description, "isSickness", c.isSickness,
                    "bookingType", c.bookingType, "subCodes", subs));
        }
        return result;
    }

    private static Object create(Request r) {
        Data d = r.data();
        RosterData roster = d.roster;
        BookingBody body = body(r);
        Data.Employee e = employee(d, body.employeeId);
        if (body.bookingType == null)
            throw Reply.fail(400, "The booking type is required.");
        Data.BookingType type = null;
        for (Data.BookingType t : d.bookingTypes)
            if (t.id == body.bookingType)
                type = t;
        if (type == null)
            throw Reply.fail(400, "The booking type " + body.bookingType + " is not recognised.");
        if (type.id == 2)
            throw Reply.fail(400, "Scale leave is booked with the scale booking form.");
        if (!type.isActive || !type.creatable)
            throw Reply.fail(400, type.displayName + " bookings cannot be created here.");
        if (body.startDate == null || (body.endDate == null && type.id != 5))
            throw Reply.fail(400, "Start and end dates are required.");
        RosterData.BookingRecord b = new RosterData.BookingRecord();
        b.employeeId = e.id;
        b.bookingType = type.id;
        if (type.id == 5) {
            LocalDate day = RosterData.local(body.startDate).toLocalDate();
            b.startDate = RosterData.date(day.atStartOfDay());
            b.endDate = RosterData.date(day.atTime(23, 59));
        } else {
            if (body.startDate.after(body.endDate))
                throw Reply.fail(400, "The start date must not be after the end date.");
            b.startDate = body.startDate;
            b.endDate = body.endDate;
            codes(roster, type, body, b);
        }
        b.returnDate = body.returnDate;
        b.mandatoryField = trim(body.mandatoryField);
        b.comment = join(b.mandatoryField, trim(body.comment));
        roster.derive(d, b);
        List<String> breaches = new ArrayList<>();
        RosterData.TypeRule rule = roster.typeRule(type.id);
        double hours = RosterData.hours(b.startDate, b.endDate);
        if (rule != null && rule.maxHours != null && hours > rule.maxHours)
            breaches.add(String.format(Locale.UK, "Working time: the %s booking lasts %.1f hours, more than the %s hours allowed.",
                    type.displayName, hours, number(rule.maxHours)));
        Reply confirm = confirmation(r, roster.overlapLines(d, e.id, b.startDate, b.endDate), breaches);
        if (confirm != null)
            return confirm;
        List<String> messages = new ArrayList<>();
        messages.add("Booking created.");
        store(r, b, breaches, messages);
        return Reply.obj("messages", messages);
    }

    /** Checks code and sub-code against the type and the mandatory comment, and sets them on b. */
    private static void codes(RosterData roster, Data.BookingType type, BookingBody body, RosterData.BookingRecord b) {
        boolean typeHasCodes = false;
        for (RosterData.AbsenceCode c : roster.absenceCodes)
            typeHasCodes |= c.bookingType == type.id;
        Integer codeId = id(body.bookingCode, "booking code");
        Integer subId = id(body.bookingSubCode, "booking sub-code");
        if (codeId == null) {
            if (typeHasCodes)
                throw Reply.fail(400, "A booking code is required for " + type.displayName + " bookings.");
            if (subId != null)
                throw Reply.fail(400, "A sub-code needs a booking code.");
            return;
        }
        RosterData.AbsenceCode code = roster.absenceCode(codeId);
        if (code == null || code.bookingType != type.id)
            throw Reply.fail(400, "The booking code " + codeId + " does not belong to " + type.displayName + " bookings.");
        RosterData.SubCode sub = subId == null ? null : RosterData.subCode(code, subId);
        if (subId != null && sub == null)
            throw Reply.fail(400, "The sub-code " + subId + " does not belong to " + code.name + ".");
        if (sub == null && code.subCodes.size() > 1)
            throw Reply.fail(400, "A sub-code is required for " + code.name + ".");
        if (sub != null && sub.mandatoryComment && trim(body.mandatoryField).isEmpty() && trim(body.comment).isEmpty())
            throw Reply.fail(400, "A comment is required for " + code.name + " - " + sub.name + ".");
        b.bookingCode = codeId;
        b.bookingSubCode = subId;
    }

    private static Object delete(Request r) {
        RosterData roster = r.data().roster;
        int type = r.pathInt("type");
        int id = r.pathInt("id");
        RosterData.BookingRecord b = roster.booking(id);
        if (b == null || b.bookingType != type)
            throw Reply.fail(404, "The booking " + id + " of type " + type + " was not found.");
        if (b.isBreachItem)
            throw Reply.fail(400, "Breach items cannot be deleted.");
        roster.bookings.removeIf(x -> x.id == id || (x.isBreachItem && x.breachOf == id));
        return Reply.obj("Message", "Booking deleted.");
    }

    /** model/ScaleType rows ("id", "text"). */
    private static Object scaleTypes(Request r) {
        employee(r.data(), r.pathInt("employeeId"));
        List<Object> result = new ArrayList<>();
        for (RosterData.ScaleType t : r.data().roster.scaleTypes)
            result.add(Reply.obj("id", t.id, "text", t.text));
        return result;
    }

    /** model/ScaleBlockItem rows: the blocks the employee has not booked in that year, plus "other" (blockCount 0). */
    private static Object scaleBlocks(Request r) {
        Data.Employee e = employee(r.data(), r.pathInt("employeeId"));
        int year = r.pathInt("year");
        List<Object> result = new ArrayList<>();
        for (RosterData.ScaleBlock block : r.data().roster.scaleBlocks)
            if (!used(r.data().roster, e.id, block, year))
                result.add(Reply.obj("id", block.id, "text", block.text, "blockCount", block.blockCount));
        return result;
    }

    private static boolean used(RosterData roster, int employeeId, RosterData.ScaleBlock block, int year) {
        if (block.blockCount == 0)
            return false;
        for (RosterData.BookingRecord b : roster.bookings)
            if (!b.isBreachItem && b.employeeId == employeeId && b.bookingType == 2 && b.scaleBlockId == block.id
                    && b.scaleYear == year)
                return true;
        return false;
    }

    /**
     * Scale leave: annualised employees get one booking from start to end; otherwise each block start date
     * gives one booking over the next shiftsPerBlock rostered shifts (of the block's scale type), and
     * "other" one booking over shiftCount shifts of scaleTypeId.
     */
    private static Object createScale(Request r) {
        Data d = r.data();
        RosterData roster = d.roster;
        BookingBody body = body(r);
        Data.Employee e = employee(d, body.employeeId);
        List<RosterData.BookingRecord> made = new ArrayList<>();
        if (Boolean.TRUE.equals(e.isAnnualisedHours)) {
            if (body.startDate == null || body.endDate == null)
                throw Reply.fail(400, "Start and end dates are required.");
            if (!body.startDate.before(body.endDate))
                throw Reply.fail(400, "The start date must be before the end date.");
            made.add(scaleBooking(e, body.startDate, body.endDate, "Scale Leave - Annualised hours"));
        } else {
            RosterData.ScaleBlock block = null;
            for (RosterData.ScaleBlock x : roster.scaleBlocks)
                if (x.id == body.scaleBlockId)
                    block = x;
            if (block == null)
                throw Reply.fail(400, "Choose a scale block.");
            if (body.startDate == null)
                throw Reply.fail(400, "The start date is required.");
            int year = RosterData.local(body.startDate).getYear();
            if (used(roster, e.id, block, year))
                throw Reply.fail(400, block.text + " has already been booked for " + year + ".");
            if (block.blockCount == 0) {
                if (body.shiftCount < 1 || body.shiftCount > 20)
                    throw Reply.fail(400, "The number of shifts must be between 1 and 20.");
                RosterData.ScaleType st = scaleType(roster, body.scaleTypeId);
                made.add(expand(roster, e, body.startDate, st, body.shiftCount,
                        "Scale Leave - " + body.shiftCount + " x " + st.text));
                made.get(0).scaleTypeId = st.id;
                made.get(0).shiftCount = body.shiftCount;
            } else {
                Date[] starts = {body.startDate, body.startDate2, body.startDate3};
                RosterData.ScaleType st = scaleType(roster, block.scaleTypeId);
                for (int i = 0; i < block.blockCount; i++) {
                    if (starts[i] == null)
                        throw Reply.fail(400, block.text + " needs " + block.blockCount + " start dates.");
                    RosterData.BookingRecord b = expand(roster, e, starts[i], st, block.shiftsPerBlock, "Scale Leave - "
                            + block.text + (block.blockCount > 1 ? " (" + (i + 1) + "/" + block.blockCount + ")" : ""));
                    for (RosterData.BookingRecord other : made)
                        if (other.overlaps(b.startDate, b.endDate))
                            throw Reply.fail(400, "The blocks of " + block.text + " overlap each other.");
                    b.scaleTypeId = st.id;
                    b.shiftCount = block.shiftsPerBlock;
                    made.add(b);
                }
            }
            for (RosterData.BookingRecord b : made) {
                b.scaleBlockId = block.id;
                b.scaleYear = year;
            }
        }
        List<String> overlaps = new ArrayList<>();
        for (RosterData.BookingRecord b : made)
            for (String line : roster.overlapLines(d, e.id, b.startDate, b.endDate))
                if (!overlaps.contains(line))
                    overlaps.add(line);
        Reply confirm = confirmation(r, overlaps, new ArrayList<>());
        if (confirm != null)
            return confirm;
        List<String> messages = new ArrayList<>();
        messages.add(made.size() == 1 ? "Scale leave booking created." : made.size() + " scale leave bookings created.");
        for (RosterData.BookingRecord b : made) {
            b.comment = trim(body.comment);
            store(r, b, new ArrayList<>(), messages);
        }
        return Reply.obj("messages", messages);
    }

    private static RosterData.ScaleType scaleType(RosterData roster, int id) {
        for (RosterData.ScaleType t : roster.scaleTypes)
            if (t.id == id)
                return t;
        throw Reply.fail(400, "The scale type " + id + " is not recognised.");
    }

    /** One booking over the next count shifts (of the scale type's kind) of the employee's rota from that day. */
    private static RosterData.BookingRecord expand(RosterData roster, Data.Employee e, Date from, RosterData.ScaleType st,
                                                   int count, String name) {
        RosterData.Rota rota = roster.rotaOf(e);
        LocalDate day = RosterData.local(from).toLocalDate();
        LocalDateTime first = null;
        LocalDateTime last = null;
        int found = 0;
        for (int i = 0; i < 400 && found < count; i++, day = day.plusDays(1)) {
            RosterData.ShiftKind k = roster.shiftOn(rota, day);
            if (k == null || (st.kind != null && !st.kind.equals(k.code)))
                continue;
            LocalDateTime[] times = RosterData.shiftTimes(k, day);
            if (first == null)
                first = times[0];
            last = times[1];
            found++;
        }
        if (found < count)
            throw Reply.fail(400, "No rostered shifts were found for " + RosterData.name(e) + " from "
                    + RosterData.text(from).substring(0, 10) + ".");
        return scaleBooking(e, RosterData.date(first), RosterData.date(last), name);
    }

    private static RosterData.BookingRecord scaleBooking(Data.Employee e, Date start, Date end, String name) {
        RosterData.BookingRecord b = new RosterData.BookingRecord();
        b.employeeId = e.id;
        b.bookingType = 2;
        b.startDate = start;
        b.endDate = end;
        b.bookingName = name;
        return b;
    }

    /**
     * The confirmation round of the create endpoints (one rule for all): with checkUnderlyingBookings,
     * overlaps answer 403 {underlying: true, breachConfirmationRequired: true}; then, with either flag,
     * working-time breaches answer 403 {breachConfirmationRequired: false}; otherwise null (store it).
     */
    static Reply confirmation(Request r, List<String> overlaps, List<String> breaches) {
        boolean checkBreaches = r.queryBool("checkBreaches", false);
        boolean checkUnderlying = r.queryBool("checkUnderlyingBookings", false);
        if (checkUnderlying && !overlaps.isEmpty())
            return Reply.json(403, Reply.obj("breachConfirmationRequired", true,
                    "underlyingBookingConfirmationRequired", true, "messages", overlaps));
        if ((checkUnderlying || checkBreaches) && !breaches.isEmpty())
            return Reply.json(403, Reply.obj("breachConfirmationRequired", false,
                    "underlyingBookingConfirmationRequired", false, "messages", breaches));
        return null;
    }

    /** Stores b with creator and time, plus one breach row per breach (same range), and adds their messages. */
    static void store(Request r, RosterData.BookingRecord b, List<String> breaches, List<String> messages) {
        RosterData roster = r.data().roster;
        if (b.bookingCodeText == null)
            b.bookingCodeText = roster.typeRule(b.bookingType) != null ? roster.typeRule(b.bookingType).codeText : "?";
        b.createdBy = r.user.displayName;
        b.createdOn = new Date();
        roster.add(b);
        for (String text : breaches) {
            RosterData.BookingRecord x = new RosterData.BookingRecord();
            x.employeeId = b.employeeId;
            x.bookingType = b.bookingType;
            x.startDate = b.startDate;
            x.endDate = b.endDate;
            x.bookingName = text;
            x.bookingCodeText = "BR";
            x.colour = "#D32F2F";
            x.isBreachItem = true;
            x.breachOf = b.id;
            x.createdBy = b.createdBy;
            x.createdOn = b.createdOn;
            roster.add(x);
            messages.add("Breach recorded: " + text);
        }
    }

    static BookingBody body(Request r) {
        BookingBody body = r.body(BookingBody.class);
        if (body == null)
            throw Reply.fail(400, "The booking is missing.");
        return body;
    }

    static Data.Employee employee(Data d, int id) {
        Data.Employee e = d.employee(id);
        if (e == null)
            throw Reply.fail(id == 0 ? 400 : 404, id == 0 ? "The employee is required." : "The employee " + id + " is not recognised.");
        return e;
    }

    private static Integer id(String text, String what) {
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            throw Reply.fail(400, "The " + what + " '" + text + "' is not valid.");
        }
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String join(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() ? a : a + "\n" + b;
    }

    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
