/*
 * Puts the views of the selector layout into the fragment's three fields and sends filter-text
 * changes and action-button clicks to the fragment's handlers. unbind clears the same three
 * fields.
 */
package com.obvelia.roster.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class MessageUserSelectorFragment$$ViewBinder<T extends MessageUserSelectorFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is not in the layout, and the description string names
        // the field and method in that error.
        view = finder.findRequiredView(source, R.id.edFilter, "field 'edFilter' and method 'onTextChanged'");
        target.edFilter = finder.castView(view, R.id.edFilter, "field 'edFilter'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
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
        view = finder.findRequiredView(source, R.id.action1, "field 'mAction1' and method 'onSelectedClick'");
        target.mAction1 = finder.castView(view, R.id.action1, "field 'mAction1'");
        // The debouncing listener drops a second click that comes before it re-enables itself, so
        // a fast double tap calls onSelectedClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSelectedClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the fragment drop its references to the old view tree.
        target.edFilter = null;
        target.mList = null;
        target.mAction1 = null;
    }
}
