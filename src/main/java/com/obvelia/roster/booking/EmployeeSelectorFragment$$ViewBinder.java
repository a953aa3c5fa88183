/*
 * Butter Knife binder for EmployeeSelectorFragment. bind stores the filter field and the list
 * layout, and adds a TextWatcher that forwards each text change to onTextChanged, which starts a
 * new employee search.
 */
package com.obvelia.roster.booking;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvelia.roster.R;

/**
 * Every view is required. If an id is missing from the layout, bind throws with the field named in
 * the message.
 */
public class EmployeeSelectorFragment$$ViewBinder<T extends EmployeeSelectorFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edFilter, "field 'edFilter' and method 'onTextChanged'");
        target.edFilter = finder.castView(view, R.id.edFilter, "field 'edFilter'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only the new text is passed on; the position and count arguments are dropped,
                // and the before and after callbacks do nothing.
                target.onTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        });
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
    }

    @Override
    public void unbind(T target) {
        // Clears the fields only; the TextWatcher is not removed from the EditText.
        target.edFilter = null;
        target.mList = null;
    }
}
