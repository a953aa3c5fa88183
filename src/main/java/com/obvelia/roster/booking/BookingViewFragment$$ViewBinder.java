/*
 * Binds a BookingViewFragment to its booking details layout. Seven views are looked up by id; each
 * must exist, and each is cast to the type of its field and stored on the target. unbind sets the
 * same seven fields back to null, so the fragment keeps no references to views after the layout is
 * released.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class BookingViewFragment$$ViewBinder<T extends BookingViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.title2, "field 'mTitle2'");
    target.mTitle2 = finder.castView(view, R.id.title2, "field 'mTitle2'");
    view = finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.mBody = finder.castView(view, R.id.body, "field 'mBody'");
    view = finder.findRequiredView(source, R.id.employee, "field 'mEmployeeName'");
    target.mEmployeeName = finder.castView(view, R.id.employee, "field 'mEmployeeName'");
    view = finder.findRequiredView(source, R.id.createdLabel, "field 'mCreatedLabel'");
    target.mCreatedLabel = finder.castView(view, R.id.createdLabel, "field 'mCreatedLabel'");
    view = finder.findRequiredView(source, R.id.commentsLabel, "field 'mCommentsLabel'");
    target.mCommentsLabel = finder.castView(view, R.id.commentsLabel, "field 'mCommentsLabel'");
  }

  @Override
  public void unbind(T target) {
    target.mDate = null;
    target.mTitle = null;
    target.mTitle2 = null;
    target.mBody = null;
    target.mEmployeeName = null;
    target.mCreatedLabel = null;
    target.mCommentsLabel = null;
  }
}
