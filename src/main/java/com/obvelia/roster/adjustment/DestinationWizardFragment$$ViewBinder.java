/*
 * Connects DestinationWizardFragment to its layout. bind finds the required view pager and title
 * strip by id in source and stores them in the target's fields, and unbind sets both back to null.
 */
package com.obvelia.roster.adjustment;

import android.view.View;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class DestinationWizardFragment$$ViewBinder<T extends DestinationWizardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_title_strip, "field 'mPagerTitleStrip'");
    target.mPagerTitleStrip = finder.castView(view, R.id.pager_title_strip, "field 'mPagerTitleStrip'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPagerTitleStrip = null;
  }
}
