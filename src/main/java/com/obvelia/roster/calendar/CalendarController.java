package com.obvelia.roster.calendar;

import java.util.Date;

/**
 * Default hooks that do nothing. CalendarView calls onBindViewHolder on every cell bind and
 * onDateChanged after every date change.
 */
public class CalendarController {
    public void onBindViewHolder(CalendarView.CalendarViewHolder holder, int position, CalendarView.CalendarItem item) {

    }

    /**
     * @param date to set in view
     */
    public void onDateChanged(Date date) {

    }

}
