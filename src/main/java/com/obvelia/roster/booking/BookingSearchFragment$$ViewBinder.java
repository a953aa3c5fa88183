/*
 * Butter Knife binder for BookingSearchFragment. It puts a debounced click listener on the view
 * with id action1, which calls onSearchClick.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

/**
 * Binds the Search button. findRequiredView fails when action1 is missing from the inflated
 * layout.
 */
public class BookingSearchFragment$$ViewBinder<T extends BookingSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action1, "method 'onSearchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSearchClick();
      }
    });
  }

  /**
   * Nothing to clear, because bind stores no view in a field and only sets a listener.
   */
  @Override public void unbind(T target) {
  }
}
