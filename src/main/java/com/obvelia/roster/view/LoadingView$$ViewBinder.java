/*
 * Wires LoadingView's two annotated fields. bind finds the progress bar under the status id and
 * the hint under txtEmptyHint, casting each to its field's type and failing with a message naming
 * the field when a view is absent. unbind drops both references.
 */
package com.obvelia.roster.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class LoadingView$$ViewBinder<T extends LoadingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.status, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.txtEmptyHint, "field 'mTxtEmptyHint'");
    target.mTxtEmptyHint = finder.castView(view, R.id.txtEmptyHint, "field 'mTxtEmptyHint'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mTxtEmptyHint = null;
  }
}
