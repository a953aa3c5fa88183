/*
 * Connects the views of a CalendarFragment layout to the fragment's fields. bind looks up seven
 * views by resource id, casts each to the type of its field and stores it on the target. For the
 * search, employee and location views it also installs a click listener that calls the matching
 * fragment handler. unbind only sets the seven fields back to null; the click listeners stay on
 * the views.
 */
package com.obvelia.roster.booking;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;
import com.obvelia.roster.calendar.CalendarView;
import com.obvelia.roster.view.FloatButton;
import com.obvelia.roster.view.TabTextView;

public class CalendarFragment$$ViewBinder<T extends CalendarFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the description text names the
    // field or method that needed it; castView then turns the plain View into the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.calendar, "field 'mCalendar'");
    target.mCalendar = finder.castView(view, R.id.calendar, "field 'mCalendar'");
    view = finder.findRequiredView(source, R.id.search, "field 'mSearch' and method 'onSearchLocation'");
    target.mSearch = finder.castView(view, R.id.search, "field 'mSearch'");
    // The listener goes on the same view object just stored in mSearch; a debouncing listener
    // skips a click that arrives immediately after another, so one rapid double tap runs the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.calendarTitle, "field 'mCalendarTitle'");
    target.mCalendarTitle = finder.castView(view, R.id.calendarTitle, "field 'mCalendarTitle'");
    view = finder.findRequiredView(source, R.id.employee, "field 'mEmployeeView' and method 'onEmployeeClick'");
    target.mEmployeeView = finder.castView(view, R.id.employee, "field 'mEmployeeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmployeeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.location, "field 'mLocationView' and method 'onLocationClick'");
    target.mLocationView = finder.castView(view, R.id.location, "field 'mLocationView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.status, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.status, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tabGroup, "field 'LLTabs'");
    target.LLTabs = finder.castView(view, R.id.tabGroup, "field 'LLTabs'");
  }

  @Override
  public void unbind(T target) {
    target.mCalendar = null;
    target.mSearch = null;
    target.mCalendarTitle = null;
    target.mEmployeeView = null;
    target.mLocationView = null;
    target.mProgressBar = null;
    target.LLTabs = null;
  }
}
