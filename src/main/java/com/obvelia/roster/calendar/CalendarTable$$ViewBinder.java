/*
 * Fills CalendarTable's two view fields from its inflated layout. bind looks up each required view
 * by id and casts it to the field's type, and unbind sets both fields back to null.
 */
package com.obvelia.roster.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class CalendarTable$$ViewBinder<T extends CalendarTable> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, naming the field, if source has no view with this id, so a
        // layout missing either view fails at bind time.
        view = finder.findRequiredView(source, R.id.calendarList, "field 'mCalendarList'");
        target.mCalendarList = finder.castView(view, R.id.calendarList, "field 'mCalendarList'");
        view = finder.findRequiredView(source, R.id.calendarWeekDays, "field 'mCalendarWeekDays'");
        target.mCalendarWeekDays = finder.castView(view, R.id.calendarWeekDays, "field 'mCalendarWeekDays'");
    }

    @Override
    public void unbind(final T target) {
        target.mCalendarList = null;
        target.mCalendarWeekDays = null;
    }
}
