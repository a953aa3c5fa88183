/*
 * Connects AcExternalSignIn to its inflated layout through ButterKnife. bind finds three required
 * views and casts them into the activity's fields, then attaches debounced click listeners that
 * call loginClick, signOutClick and actionClick. unbind clears only the field references.
 */
package com.obvelia.roster.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class AcExternalSignIn$$ViewBinder<T extends com.obvelia.roster.activities.AcExternalSignIn> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so renaming a field or an id needs both sides changed.
    view = finder.findRequiredView(source, R.id.unknownUserLayout, "field 'mUnknownUserLayout'");
    target.mUnknownUserLayout = finder.castView(view, R.id.unknownUserLayout, "field 'mUnknownUserLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.unknownUserText, "field 'mUnknownUserText'");
    target.mUnknownUserText = finder.castView(view, R.id.unknownUserText, "field 'mUnknownUserText'");
    view = finder.findRequiredView(source, R.id.loginBtn, "method 'loginClick'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so one tap starts
    // one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.loginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.signOutbtn, "method 'signOutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.signOutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.resetBtn, "method 'actionClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.actionClick();
      }
    });
  }

  /**
   * Only the fields are nulled, and the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.mUnknownUserLayout = null;
    target.mToolbar = null;
    target.mUnknownUserText = null;
  }
}
