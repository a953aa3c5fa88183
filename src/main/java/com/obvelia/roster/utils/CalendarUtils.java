/*
 * Builds display date formats from the device locale's MEDIUM and SHORT patterns when the object
 * is constructed. It also offers static helpers that change a Calendar in place. The formats are
 * fixed at construction, so a later locale change is not reflected.
 */
package com.obvelia.roster.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    public final DateFormat timeShort;
    public final DateFormat dateSimpleFormat;
    public final DateFormat dateSimpleNoYearFormat;
    public final DateFormat dateSimpleFormatWithDayOfWeek;
    public final DateFormat dateStringOnlyFormat;
    public final DateFormat dateSimpleFormatWithDayOfWeekNoSeparatorsNoTime;
    public final DateFormat dateShort;


    public CalendarUtils() {

        // The cast relies on the locale's DateFormat being a SimpleDateFormat.
        final SimpleDateFormat _date = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        String dateString = _date.toLocalizedPattern();

        // Puts a comma before the year unless the pattern starts with it. "d MMM y" becomes "d
        // MMM, y". "MMM d, y" first becomes "MMM d,, y", and the ",," collapse restores "MMM d,
        // y".
        if (!dateString.toLowerCase().startsWith("y")) {
            dateString = dateString.replace(" y", ", y").replace(",,", ",");
        }
        String withOutYear = removeYear(dateString);

        dateSimpleFormat = new SimpleDateFormat(dateString + ", HH:mm", Locale.getDefault());
        dateSimpleNoYearFormat = new SimpleDateFormat(withOutYear + ", HH:mm", Locale.getDefault());
        dateSimpleFormatWithDayOfWeek = new SimpleDateFormat("EEE, " + dateString + ", HH:mm", Locale.getDefault());
        dateStringOnlyFormat = new SimpleDateFormat(withOutYear, Locale.getDefault());

        // Drops the separators. "EEE d MMM, y" becomes "EEE d MMM y", and the double-space replace
        // tidies any gap that is left.
        String dateStringNoSeparators = ("EEE " + dateString).replace(", ", " ").replace("  ", " ");
        dateSimpleFormatWithDayOfWeekNoSeparatorsNoTime = new SimpleDateFormat(dateStringNoSeparators, Locale.getDefault());

        final String formatDayFirst = "dd/MM/yy";
        // Chooses month-first only when the locale's SHORT pattern places a month before the day.
        final String shortFormat = isDateStartsWithMonth() ? "MM/dd/yy" : formatDayFirst;

        dateShort = new SimpleDateFormat(shortFormat + " HH:mm", Locale.getDefault());
        timeShort = new SimpleDateFormat("HH:mm", Locale.getDefault());

    }

    /**
     * Returns on the first d/D or m/M in the SHORT pattern, and false when neither appears.
     * Lowercase m is matched as well as M.
     */
    private boolean isDateStartsWithMonth() {

        final SimpleDateFormat _date = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        final String dateString = _date.toLocalizedPattern();

        for (int i = 0; i < dateString.length(); i++) {
            char c = dateString.charAt(i);
            switch (c) {
                case 'd':
                case 'D':
                    return false;

                case 'm':
                case 'M':
                    return true;
            }
        }
        return false;
    }

    /**
     * Strips every y and then trailing separators. "MMM d, y" becomes "MMM d," after trim and then
     * "MMM d". "dd/MM/yyyy" becomes "dd/MM/" and then "dd/MM".
     */
    private static final String removeYear(String dateFormat) {

        dateFormat = dateFormat.replaceAll("y", "").replaceAll("//", "").replace(",,", ",").trim();
        if (dateFormat.endsWith(",") || dateFormat.endsWith("/")) {
            dateFormat = dateFormat.substring(0, dateFormat.length() - 1);
        }

        return dateFormat;
    }


    /**
     * Mutates and returns the same Calendar, setting it to midnight on its current day.
     */
    public static Calendar setStartDay(Calendar startTime) {
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        return startTime;
    }

    /**
     * Sets the last millisecond of the day, 23:59:59.999, so inclusive range ends cover the whole
     * day.
     */
    public static Calendar setEndDay(Calendar endTime) {
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 999);
        return endTime;
    }

    /**
     * Rounds minutes up to the next multiple of step. 10:07 with step 15 becomes 10:15, and 10:15
     * stays unchanged. Seconds are untouched. A step of 0 throws ArithmeticException from the
     * modulo.
     */
    public static Calendar setMinutesByStep(Calendar time, int step) {

        while (time.get(Calendar.MINUTE) % step != 0) {
            time.add(Calendar.MINUTE, 1);
        }

        return time;
    }
}
