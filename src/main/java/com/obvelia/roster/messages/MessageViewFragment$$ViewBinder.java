/*
 * Puts ten views of the message layout into the fragment's fields. It attaches debounced click
 * listeners to the acknowledge, accept and reject buttons, which call the fragment's ackowledge,
 * accept and reject methods. unbind sets every one of those fields back to null.
 */
package com.obvelia.roster.messages;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class MessageViewFragment$$ViewBinder<T extends MessageViewFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each required lookup throws if its id is missing, using the description string to name
        // the field in the error.
        view = finder.findRequiredView(source, R.id.senderTitle, "field 'mSenderTitle'");
        target.mSenderTitle = finder.castView(view, R.id.senderTitle, "field 'mSenderTitle'");
        view = finder.findRequiredView(source, R.id.receipient, "field 'mReceipient'");
        target.mReceipient = finder.castView(view, R.id.receipient, "field 'mReceipient'");
        view = finder.findRequiredView(source, R.id.subject, "field 'mSubject'");
        target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
        view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
        target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
        view = finder.findRequiredView(source, R.id.body, "field 'mBody'");
        target.mBody = finder.castView(view, R.id.body, "field 'mBody'");
        // mAction1 gets no listener here; the fragment sets its own reply click handler after
        // binding.
        view = finder.findRequiredView(source, R.id.action1, "field 'mAction1'");
        target.mAction1 = finder.castView(view, R.id.action1, "field 'mAction1'");
        view = finder.findRequiredView(source, R.id.btnAcknowledge, "field 'mAcknowledge' and method 'ackowledge'");
        target.mAcknowledge = finder.castView(view, R.id.btnAcknowledge, "field 'mAcknowledge'");
        // Debouncing drops a second tap that comes before the listener re-enables itself, so one
        // double tap sends a single acknowledgement.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ackowledge();
            }
        });
        // The accept container itself has no click handler; only the two buttons inside it do.
        view = finder.findRequiredView(source, R.id.layoutAccept, "field 'mlayoutAccept'");
        target.mlayoutAccept = finder.castView(view, R.id.layoutAccept, "field 'mlayoutAccept'");
        view = finder.findRequiredView(source, R.id.btnAccept, "field 'mBtnAccept' and method 'accept'");
        target.mBtnAccept = finder.castView(view, R.id.btnAccept, "field 'mBtnAccept'");
        // The accept and reject listeners differ only in which target method they call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.accept();
            }
        });
        view = finder.findRequiredView(source, R.id.btnReject, "field 'mBtnReject' and method 'reject'");
        target.mBtnReject = finder.castView(view, R.id.btnReject, "field 'mBtnReject'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.reject();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Each field set in bind is cleared, so the fragment holds no views after unbind.
        target.mSenderTitle = null;
        target.mReceipient = null;
        target.mSubject = null;
        target.mDate = null;
        target.mBody = null;
        target.mAction1 = null;
        target.mAcknowledge = null;
        target.mlayoutAccept = null;
        target.mBtnAccept = null;
        target.mBtnReject = null;
    }
}
