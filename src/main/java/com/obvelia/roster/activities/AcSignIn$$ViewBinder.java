/*
 * Connects the sign-in screen's views to AcSignIn. bind finds each view by id in source, stores it
 * in the matching field of target, and adds listeners that forward to the screen's handlers.
 * unbind clears the fields. The text watchers forward only onTextChanged, so the handlers run on
 * every edit. The settings view gets a click listener but no field.
 */
package com.obvelia.roster.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class AcSignIn$$ViewBinder<T extends AcSignIn> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. The quoted text names what needs the view, for the report if the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.edUsername, "field 'mEdUsername' and method 'onUserNameChanged'");
    target.mEdUsername = finder.castView(view, R.id.edUsername, "field 'mEdUsername'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onUserNameChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The password view gets two listeners. Editor actions go to onEditorAction, whose boolean
    // result decides whether the action is consumed, and text changes go to onPasswordChanged.
    view = finder.findRequiredView(source, R.id.edPassword, "field 'mEdPassword', method 'onEditorAction', and method 'onPasswordChanged'");
    target.mEdPassword = finder.castView(view, R.id.edPassword, "field 'mEdPassword'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onEditorAction(v, actionId, event);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = finder.castView(view, R.id.btnLogin, "field 'mBtnLogin'");
    // The debouncing listener ignores a click that follows an accepted one too closely, so a quick
    // double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
  }

  /**
   * Only the fields are reset; the listeners added in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mEdUsername = null;
    target.mEdPassword = null;
    target.mBtnLogin = null;
    target.logo = null;
  }
}
