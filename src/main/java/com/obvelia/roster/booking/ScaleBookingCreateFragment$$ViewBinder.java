/*
 * Binds the fragment's views and save button once its layout exists. bind looks up each required
 * view in source by id, casts it to the field's type and stores it on the target, then attaches a
 * debouncing click listener to action1 that calls onSaveClick. unbind sets the same eight fields
 * back to null. bind must run before the fragment reads these fields.
 */
package com.obvelia.roster.booking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class ScaleBookingCreateFragment$$ViewBinder<T extends com.obvelia.roster.booking.ScaleBookingCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spBlock, "field 'mSpBlock'");
    target.mSpBlock = finder.castView(view, R.id.spBlock, "field 'mSpBlock'");
    view = finder.findRequiredView(source, R.id.spOtherCount, "field 'mSpOtherCount'");
    target.mSpOtherCount = finder.castView(view, R.id.spOtherCount, "field 'mSpOtherCount'");
    view = finder.findRequiredView(source, R.id.spOtherScaleBlock, "field 'mSpOtherScaleBlock'");
    target.mSpOtherScaleBlock = finder.castView(view, R.id.spOtherScaleBlock, "field 'mSpOtherScaleBlock'");
    // otherData is stored as a plain View, so this is the one binding with no cast.
    view = finder.findRequiredView(source, R.id.otherData, "field 'otherData'");
    target.otherData = view;
    view = finder.findRequiredView(source, R.id.startDate, "field 'mStartDate'");
    target.mStartDate = finder.castView(view, R.id.startDate, "field 'mStartDate'");
    view = finder.findRequiredView(source, R.id.startDate2, "field 'mStartDate2'");
    target.mStartDate2 = finder.castView(view, R.id.startDate2, "field 'mStartDate2'");
    view = finder.findRequiredView(source, R.id.startDate3, "field 'mStartDate3'");
    target.mStartDate3 = finder.castView(view, R.id.startDate3, "field 'mStartDate3'");
    view = finder.findRequiredView(source, R.id.edComments, "field 'edComments'");
    target.edComments = finder.castView(view, R.id.edComments, "field 'edComments'");
    // The description string names the method rather than a field, so a missing action1 view is
    // reported against onSaveClick.
    view = finder.findRequiredView(source, R.id.action1, "method 'onSaveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // Taps on action1 that arrive in quick succession are filtered, so a single tap on the
        // save button triggers one onSaveClick.
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listener set in bind stays on the
   * action1 view.
   */
  @Override
  public void unbind(T target) {
    target.mSpBlock = null;
    target.mSpOtherCount = null;
    target.mSpOtherScaleBlock = null;
    target.otherData = null;
    target.mStartDate = null;
    target.mStartDate2 = null;
    target.mStartDate3 = null;
    target.edComments = null;
  }
}
