/*
 * Wires CheckView's annotated fields. bind looks up each id in the source, casts the view into the
 * field and fails with a message naming the field if that view is missing. unbind nulls both
 * references.
 */
package com.obvelia.roster.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class CheckView$$ViewBinder<T extends CheckView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkBox, "field 'mCheckBox'");
    target.mCheckBox = finder.castView(view, R.id.checkBox, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mCheckBox = null;
    target.mTitle = null;
  }
}
