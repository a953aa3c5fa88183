/*
 * Binds a BookingListFragment to its layout. The view with id viewPager must exist; it is cast and
 * stored in the target's pager field. Clicks on the add view go to the target's addClick through a
 * debouncing listener. unbind clears only the pager field and leaves the click listener on its
 * view.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class BookingListFragment$$ViewBinder<T extends BookingListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.add, "method 'addClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
  }
}
