/*
 * Wires the booking-create layout to its fragment: bind looks up the two comment views by id,
 * casts them into the target's fields, and attaches a debounced click listener to the save action
 * that calls onSaveClick. unbind clears only the two view fields; the click listener stays on its
 * view.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;
import com.obvelia.roster.view.BodyEditView;

public class BookingCreateFragment$$ViewBinder<T extends BookingCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edComments, "field 'mEdComments'");
    target.mEdComments = finder.castView(view, R.id.edComments, "field 'mEdComments'");
    view = finder.findRequiredView(source, R.id.reqComments, "field 'mReqComments'");
    target.mReqComments = finder.castView(view, R.id.reqComments, "field 'mReqComments'");
    // The description string is the label used in the error raised when action1 is missing from
    // the layout, since a click target here is required.
    view = finder.findRequiredView(source, R.id.action1, "method 'onSaveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSaveClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEdComments = null;
    target.mReqComments = null;
  }
}
