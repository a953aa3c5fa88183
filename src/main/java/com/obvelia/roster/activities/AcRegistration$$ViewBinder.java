/*
 * Butter Knife binder for AcRegistration. bind looks up the toolbar, the access-code field and the
 * register button in source and stores them in the activity's fields. It also sends the field's
 * editor actions to onEditorAction and the button's clicks to register(). unbind nulls the three
 * fields so the activity no longer holds the views; the listeners are not removed.
 */
package com.obvelia.roster.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

/**
 * Wires fields and listeners to the views. findRequiredView throws if the layout lacks an id, and
 * the quoted description appears in that error.
 */
public class AcRegistration$$ViewBinder<T extends AcRegistration> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.edAccessCode, "field 'mEdAccessCode' and method 'onEditorAction'");
    target.mEdAccessCode = finder.castView(view, R.id.edAccessCode, "field 'mEdAccessCode'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The activity's return value tells TextView whether the action was handled; false lets
        // default handling continue, as for actions other than Done.
        return target.onEditorAction(v, actionId, event);
      }
    });
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'mBtnRegister' and method 'register'");
    target.mBtnRegister = finder.castView(view, R.id.btnRegister, "field 'mBtnRegister'");
    // The debouncing listener drops further clicks until the main thread has handled the first
    // one, so a double tap does not start two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mEdAccessCode = null;
    target.mBtnRegister = null;
  }
}
