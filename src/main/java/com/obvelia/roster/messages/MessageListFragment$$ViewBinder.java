/*
 * Binds the fragment's list and swipe-refresh fields to views found by id in the source, with each
 * lookup reporting the field name when the view is absent or of the wrong type.
 */
package com.obvelia.roster.messages;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;
import com.obvelia.roster.view.RecyclerViewLayout;

public class MessageListFragment$$ViewBinder<T extends MessageListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.swipeRefresh, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = finder.castView(view, R.id.swipeRefresh, "field 'mSwipeRefresh'");
  }

  /**
   * Clears both view fields, so the fragment keeps no reference to the released views.
   */
  @Override public void unbind(T target) {
    target.mList = null;
    target.mSwipeRefresh = null;
  }
}
