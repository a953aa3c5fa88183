/*
 * Copies the detail fragment's list and swipe-refresh views out of a bound view tree into its
 * fields, and clears them on unbind. Each lookup is required, so a layout missing either id fails
 * at bind time rather than leaving a null field.
 */
package com.obvelia.roster.balances;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;
import com.obvelia.roster.view.RecyclerViewLayout;

public class LeaveBalanceDetailsFragment$$ViewBinder<T extends LeaveBalanceDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
  }

  /**
   * Nulling both fields keeps the target from holding views after its layout is released.
   */
  @Override
  public void unbind(T target) {
    target.mList = null;
    target.mSwipeRefresh = null;
  }
}
