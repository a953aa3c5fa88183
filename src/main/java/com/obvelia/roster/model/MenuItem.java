/*
 * A menu entry from the server; the nested Types holds the known menu names, two spellings for
 * each menu.
 */
package com.obvelia.roster.model;

public class MenuItem {
    /**
     * Each menu comes as a pair: an ...OLD title-case label such as "Leave Balances" and an
     * upper-case code such as "BALANCES". A menuName has to be checked against both to match
     * either form.
     */
    public static class Types{
        public static final String LeaveBalancesOLD = "Leave Balances";
        public static final String LeaveBalances = "BALANCES";
        public static final String MessagesOLD = "Messages";
        public static final String Messages = "MESSAGES";
        public static final String ScaleBookingsOLD = "Scale Bookings";
        public static final String ScaleBookings = "SCALELEAVE";
        public static final String ShiftAdjustmentsOLD = "Shift Adjustments";
        public static final String ShiftAdjustments = "SHIFTADJUSTMENT";
        public static final String BookingsOLD = "Bookings";
        public static final String Bookings = "BOOKINGS";
        public static final String CalendarOLD = "Calendar";
        public static final String Calendar = "CALENDAR";
        public static final String SettingsOLD = "Settings";
        public static final String Settings = "SETTINGS";
        public static final String SignOutOLD = "Sign Out";
        public static final String SignOut = "SIGNOUT";

    }

    public int id;
    public String menuName;
    public String displayName;
    public boolean IsActive;
}
