/*
 * Connects AcSettings to its layout through ButterKnife. bind finds the toolbar, two text views
 * and the notification CheckView, and routes taps on the reset button through a debounced listener
 * to actionClick. unbind nulls the four fields and leaves the listener on its view.
 */
package com.obvelia.roster.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;
import com.obvelia.roster.view.CheckView;

public class AcSettings$$ViewBinder<T extends com.obvelia.roster.activities.AcSettings> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field name, so the layout and the
    // activity must use the same ids.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.versionText, "field 'mVersionText'");
    target.mVersionText = finder.castView(view, R.id.versionText, "field 'mVersionText'");
    view = finder.findRequiredView(source, R.id.serviceText, "field 'mServiceText'");
    target.mServiceText = finder.castView(view, R.id.serviceText, "field 'mServiceText'");
    view = finder.findRequiredView(source, R.id.chkNotifications, "field 'mChkNotifications'");
    target.mChkNotifications = finder.castView(view, R.id.chkNotifications, "field 'mChkNotifications'");
    view = finder.findRequiredView(source, R.id.resetBtn, "method 'actionClick'");
    // The debouncing listener keeps a quick double tap from opening the reset dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.actionClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mVersionText = null;
    target.mServiceText = null;
    target.mChkNotifications = null;
  }
}
