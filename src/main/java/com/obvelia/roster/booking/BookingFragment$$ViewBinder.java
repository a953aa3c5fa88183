/*
 * Connects the booking screen's views to a BookingFragment. bind looks up each required view in
 * the source, casts it to the field's type and stores it on the target. It also wires the add,
 * search-title, next and previous views to the fragment's click methods. unbind clears the stored
 * view fields again, and bind must run before the fragment touches any of them.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class BookingFragment$$ViewBinder<T extends BookingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the inflated
    // layout, so every view looked up here must exist in that layout.
    view = finder.findRequiredView(source, R.id.dayOfWeek, "field 'mTxtDayOfWeek'");
    target.mTxtDayOfWeek = finder.castView(view, R.id.dayOfWeek, "field 'mTxtDayOfWeek'");
    view = finder.findRequiredView(source, R.id.day, "field 'mTxtDay'");
    target.mTxtDay = finder.castView(view, R.id.day, "field 'mTxtDay'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.titleContent, "field 'mTitleContent'");
    // The field is declared as a plain View, so it is stored without a cast; mSearchTitleParent
    // below is handled the same way.
    target.mTitleContent = view;
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    view = finder.findRequiredView(source, R.id.add, "field 'mAddButton' and method 'addClick'");
    target.mAddButton = finder.castView(view, R.id.add, "field 'mAddButton'");
    // The debouncing listener filters rapid repeat clicks, so a double tap on add triggers
    // addClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addClick();
      }
    });
    view = finder.findRequiredView(source, R.id.header2, "field 'mHeader2'");
    target.mHeader2 = finder.castView(view, R.id.header2, "field 'mHeader2'");
    view = finder.findRequiredView(source, R.id.searchTitleParent, "field 'mSearchTitleParent' and method 'onClearSearch'");
    target.mSearchTitleParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClearSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.shift_information, "field 'mShiftInformation'");
    target.mShiftInformation = finder.castView(view, R.id.shift_information, "field 'mShiftInformation'");
    view = finder.findRequiredView(source, R.id.header3, "field 'mHeader3'");
    target.mHeader3 = finder.castView(view, R.id.header3, "field 'mHeader3'");
    // Next and previous only get click handlers; the fragment keeps no field for either view.
    view = finder.findRequiredView(source, R.id.next, "method 'onNextClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onNextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.prev, "method 'onPrevClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPrevClick();
      }
    });
  }

  /**
   * Only the ten view fields are cleared; the click listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.mTxtDayOfWeek = null;
    target.mTxtDay = null;
    target.mList = null;
    target.mTitleContent = null;
    target.mSwipeRefresh = null;
    target.mAddButton = null;
    target.mHeader2 = null;
    target.mSearchTitleParent = null;
    target.mShiftInformation = null;
    target.mHeader3 = null;
  }
}
