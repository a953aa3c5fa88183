/*
 * Fills the tab fragment's pager, small progress view and title strip from a bound view tree, and
 * nulls all three on unbind. Every lookup is required, so a layout without one of the three ids
 * fails at bind time instead of leaving a field null.
 */
package com.obvelia.roster.balances;

import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class LeaveBalanceFragment$$ViewBinder<T extends LeaveBalanceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.progressSmall, "field 'mProgressSmall'");
    // The progress field is a plain View, so no castView step is needed.
    target.mProgressSmall = view;
    view = finder.findRequiredView(source, R.id.pager_title_strip, "field 'mPagerTitleStrip'");
    target.mPagerTitleStrip = finder.castView(view, R.id.pager_title_strip, "field 'mPagerTitleStrip'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mProgressSmall = null;
    target.mPagerTitleStrip = null;
  }
}
