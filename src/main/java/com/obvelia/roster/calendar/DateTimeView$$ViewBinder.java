/*
 * Binds the DateTimeView fields to views in its layout by id, and routes taps on dateView and
 * timeView to onDateClick and onTimeClick. Each required view is looked up with findRequiredView,
 * which fails with an exception naming the field or method if the id is missing from the layout.
 * unbind clears the view references held by the target.
 */
package com.obvelia.roster.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class DateTimeView$$ViewBinder<T extends DateTimeView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.date, "field 'mButtonDate'");
        target.mButtonDate = finder.castView(view, R.id.date, "field 'mButtonDate'");
        view = finder.findRequiredView(source, R.id.time, "field 'mButtonTime'");
        target.mButtonTime = finder.castView(view, R.id.time, "field 'mButtonTime'");
        view = finder.findRequiredView(source, R.id.clockImage, "field 'clockImage'");
        target.clockImage = finder.castView(view, R.id.clockImage, "field 'clockImage'");
        view = finder.findRequiredView(source, R.id.dateView, "method 'onDateClick'");
        // A debouncing listener ignores further clicks until the current one has been handled, so
        // a fast double tap calls onDateClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onDateClick();
            }
        });
        view = finder.findRequiredView(source, R.id.timeView, "method 'onTimeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onTimeClick();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners stay on the views and keep their reference
     * to the target.
     */
    @Override public void unbind(T target) {
        target.mTitle = null;
        target.mButtonDate = null;
        target.mButtonTime = null;
        target.clockImage = null;
    }
}
