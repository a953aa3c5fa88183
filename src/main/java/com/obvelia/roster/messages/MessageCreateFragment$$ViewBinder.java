/*
 * Connects the views of MessageCreateFragment's layout to its fields and handlers. bind looks up
 * each view by id in source, casts it to the field's type and stores it on target. It adds a text
 * watcher to the subject and debounced click listeners to the send action and the contacts row,
 * each forwarding to the fragment method of the same role. unbind clears every field it set. The
 * description strings name the field or method that asked for a view, for the error raised when a
 * lookup or cast fails.
 */
package com.obvelia.roster.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvelia.roster.R;

public class MessageCreateFragment$$ViewBinder<T extends MessageCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contactErrorView, "field 'mContactErrorView'");
    target.mContactErrorView = finder.castView(view, R.id.contactErrorView, "field 'mContactErrorView'");
    view = finder.findRequiredView(source, R.id.txtContacts, "field 'mTxtContacts'");
    target.mTxtContacts = finder.castView(view, R.id.txtContacts, "field 'mTxtContacts'");
    view = finder.findRequiredView(source, R.id.addPeopleHint, "field 'mAddPeopleHint'");
    target.mAddPeopleHint = finder.castView(view, R.id.addPeopleHint, "field 'mAddPeopleHint'");
    view = finder.findRequiredView(source, R.id.contactIcon, "field 'mContactIcon'");
    // mContactIcon is declared as a plain View, so no cast is needed.
    target.mContactIcon = view;
    // The subject is bound to its field and also watched. Only onTextChanged forwards, to
    // onSubjectChanged; the before and after callbacks do nothing.
    view = finder.findRequiredView(source, R.id.subject, "field 'mSubject' and method 'onSubjectChanged'");
    target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSubjectChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.mBody = finder.castView(view, R.id.body, "field 'mBody'");
    view = finder.findRequiredView(source, R.id.action1, "field 'mAction1' and method 'onSaveClick'");
    target.mAction1 = finder.castView(view, R.id.action1, "field 'mAction1'");
    // ButterKnife's debouncing listener drops further clicks that arrive before the first one has
    // been handled, so a double tap does not send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.checkBoxPriority, "field 'mCheckBoxPriority'");
    target.mCheckBoxPriority = finder.castView(view, R.id.checkBoxPriority, "field 'mCheckBoxPriority'");
    view = finder.findRequiredView(source, R.id.checkBoxScheduled, "field 'mCheckBoxScheduled'");
    target.mCheckBoxScheduled = finder.castView(view, R.id.checkBoxScheduled, "field 'mCheckBoxScheduled'");
    // The whole contacts row, not just the text inside it, is the click target that opens the
    // recipient picker.
    view = finder.findRequiredView(source, R.id.txtContactsParent, "field 'mContactClickView' and method 'onContactsClick'");
    target.mContactClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.startDateTime, "field 'mStartDateTime'");
    target.mStartDateTime = finder.castView(view, R.id.startDateTime, "field 'mStartDateTime'");
  }

  /**
   * Only the fragment's references are cleared. The listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mContactErrorView = null;
    target.mTxtContacts = null;
    target.mAddPeopleHint = null;
    target.mContactIcon = null;
    target.mSubject = null;
    target.mBody = null;
    target.mAction1 = null;
    target.mCheckBoxPriority = null;
    target.mCheckBoxScheduled = null;
    target.mContactClickView = null;
    target.mStartDateTime = null;
  }
}
