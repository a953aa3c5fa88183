/*
 * Wires RecyclerViewLayout's fields. bind finds the recycler_view and loadingView ids in the
 * source, casts each into mList and mLoadingView, and fails with a message naming the field if
 * either is missing. unbind clears both.
 */
package com.obvelia.roster.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class RecyclerViewLayout$$ViewBinder<T extends RecyclerViewLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mList'");
    target.mList = finder.castView(view, R.id.recycler_view, "field 'mList'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loadingView, "field 'mLoadingView'");
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mLoadingView = null;
  }
}
