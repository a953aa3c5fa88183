/*
 * Wires the views of the shift-adjustment creation fragment to its fields and click handlers. bind
 * looks up each required view in the source by resource id, casts it into the matching target
 * field, and attaches debounced click listeners that call the target's onDestinationClick and
 * onSaveClick. unbind nulls the same seven fields, so the target stops referencing the views.
 */
package com.obvelia.roster.adjustment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.SpinnerView;
import com.obvelia.roster.view.UserSelectorView;

public class ShiftAdjustmentCreateFragment$$ViewBinder<T extends ShiftAdjustmentCreateFragment>
implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.userSelector, "field 'mUserSelector'");
        target.mUserSelector = finder.castView(view, R.id.userSelector, "field 'mUserSelector'");
        view = finder.findRequiredView(source, R.id.userSelectorDestination, "field 'mUserSelectorDestination'");
        target.mUserSelectorDestination = finder.castView(view, R.id.userSelectorDestination, "field 'mUserSelectorDestination'");
        // This one view both fills mDestination and receives a click listener, so its description
        // names the field and the method together.
        view = finder.findRequiredView(source, R.id.destination, "field 'mDestination' and method 'onDestinationClick'");
        target.mDestination = finder.castView(view, R.id.destination, "field 'mDestination'");
        // DebouncingOnClickListener collapses rapid repeated taps into one doClick, so the handler
        // runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDestinationClick();
            }
        });
        view = finder.findRequiredView(source, R.id.spAdjustmentTypes, "field 'mSpAdjustmentType'");
        target.mSpAdjustmentType = finder.castView(view, R.id.spAdjustmentTypes, "field 'mSpAdjustmentType'");
        view = finder.findRequiredView(source, R.id.edComments, "field 'edComments'");
        target.edComments = finder.castView(view, R.id.edComments, "field 'edComments'");
        view = finder.findRequiredView(source, R.id.dateFrom, "field 'mDateFrom'");
        target.mDateFrom = finder.castView(view, R.id.dateFrom, "field 'mDateFrom'");
        view = finder.findRequiredView(source, R.id.dateTo, "field 'mDateTo'");
        target.mDateTo = finder.castView(view, R.id.dateTo, "field 'mDateTo'");
        // The save button has no bound field, only the handler, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.action1, "method 'onSaveClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mUserSelector = null;
        target.mUserSelectorDestination = null;
        target.mDestination = null;
        target.mSpAdjustmentType = null;
        target.edComments = null;
        target.mDateFrom = null;
        target.mDateTo = null;
    }
}
