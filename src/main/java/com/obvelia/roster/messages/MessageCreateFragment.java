/*
 * Shows a form for writing a new message or a reply. onCreateView builds the form once; when a
 * message is passed in, it fills in recipients, priority and a subject with a reply prefix. The
 * contacts row opens a user picker whose callback replaces mUsers, and onResume reapplies the
 * priority box and lists the chosen recipients. onSaveClick checks recipients, subject, body and a
 * future send time in that order, builds a Message and enqueues the create call. On success it
 * posts a change event on the app bus and pops the back stack. The pending call is cancelled by a
 * new save or by clean.
 */
package com.obvelia.roster.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.bus.MessageChangedResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessageRecipient;
import com.obvelia.roster.model.MessageType;
import com.obvelia.roster.model.RequestResultResponse;
import com.obvelia.roster.model.User;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.CheckView;
import com.obvelia.roster.view.ErrorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageCreateFragment extends MessageFragmentBase {
    @Bind(R.id.txtContacts)
    TextView mTxtContacts;

    @Bind(R.id.addPeopleHint)
    TextView mAddPeopleHint;

    @Bind(R.id.contactIcon)
    View mContactIcon;

    @Bind(R.id.subject)
    EditText mSubject;

    @Bind(R.id.body)
    BodyEditView mBody;

    @Bind(R.id.action1)
    TextView mAction1;

    @Bind(R.id.checkBoxPriority)
    CheckView mCheckBoxPriority;

    @Bind(R.id.checkBoxScheduled)
    CheckView mCheckBoxScheduled;

    @Bind(R.id.txtContactsParent)
    View mContactClickView;

    @Bind(R.id.contactErrorView)
    ErrorView mContactErrorView;

    @Bind(R.id.startDateTime)
    DateTimeView mStartDateTime;

    /**
     * The create request in flight, if any. It is kept so that a new save or clean can cancel it.
     */
    private Call<RequestResultResponse> mCreateMessageCall;

    private Message mItem;

    /**
     * The chosen recipients. The picker callback replaces the whole reference rather than editing
     * the list.
     */
    private List<User> mUsers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, binding and listener setup run only while mRootView is null. Later calls return
        // the same view without repeating setup.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.message_create, null));
            ButterKnife.bind(this, mRootView);
            mBody.getTitleView().setText(R.string.message);
            // Ticking Scheduled shows the date picker. A default time is filled in only when none
            // is set yet, so a time already chosen survives unticking and ticking again.
            mCheckBoxScheduled.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mStartDateTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    if (isChecked && mStartDateTime.getDateTime() == null) {
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // Default to the next quarter hour
                        int minutes = calendar.get(Calendar.MINUTE);
                        // Examples: at 10:07, 7 % 15 = 7 and 8 minutes are added, giving 10:15. At
                        // 10:00 a full 15 minutes are added, giving 10:15 rather than now. At
                        // 10:52 the result is 11:00, because Calendar carries over into the hour.
                        calendar.add(Calendar.MINUTE, 15 - (minutes % 15));

                        mStartDateTime.setDateTime(calendar.getTime());
                    }
                }
            });

            // A click listener fires only on taps, not on setChecked, so it records the user's
            // choice in PriorityChecked for onResume to restore.
            mCheckBoxPriority.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkView = (CheckBox) v;
                    if (checkView.isChecked())
                        PriorityChecked = true;
                    else {
                        PriorityChecked = false;
                    }
                }
            });

            mAction1.setText(R.string.send);

            if (getArguments() != null) {
                // A message argument means this screen is a reply. Without one, mItem stays null
                // and the form starts empty.
                mItem = (Message) getArguments().getSerializable(PARAM_MESSAGE);
                mMessageType = (MessageType) getArguments().getSerializable(PARAM_MESSAGE_TYPE);
                if (mItem != null) {
                    mUsers.clear();

                    // A message with no recipient list is answered to its sender alone; otherwise
                    // every listed recipient is added again.
                    if (mItem.recipients == null || mItem.recipients.isEmpty()) {
                        User u = new User();
                        u.id = mItem.senderUserId;
                        u.username = mItem.senderName;
                        mUsers.add(u);
                    } else {
                        for (MessageRecipient recipient : mItem.recipients) {
                            User u = new User();
                            u.id = recipient.userId;
                            u.username = recipient.userDisplayName;
                            mUsers.add(u);
                        }
                    }

                    mCheckBoxPriority.getCheckBox().setChecked(mItem.isPriority);
                    // The field must match the box, because onResume sets the box from
                    // PriorityChecked.
                    PriorityChecked = mItem.isPriority;
                    String reply = getResources().getString(R.string.RE);
                    // The check trims the subject and ignores case, so a subject that already
                    // starts with the reply prefix is not prefixed twice. A null subject becomes
                    // the prefix followed by a single space.
                    if (mItem.subject != null && mItem.subject.toLowerCase().trim().startsWith(reply.toLowerCase())) {
                        mSubject.setText(mItem.subject);
                    } else {
                        mSubject.setText(reply + " " + (mItem.subject != null ? mItem.subject : ""));
                    }
                }
            }
        }
        return mRootView;
    }

    @OnTextChanged(R.id.subject)
    @SuppressWarnings("unused")
    void onSubjectChanged() {
        // Typing in the subject clears the "subject required" error that onSaveClick set.
        mSubject.setError(null);
    }

    @OnClick(R.id.txtContactsParent)
    public void onContactsClick() {
        // Opening the picker clears the missing-recipient error first.
        mContactErrorView.setError(null);

        MessageUserSelectorFragment fragment = new MessageUserSelectorFragment();
        Bundle args = new Bundle();
        // The current list is passed as a Serializable, so it must be a serializable list, as
        // ArrayList is.
        args.putSerializable(MessageUserSelectorFragment.PARAM_USERS, (Serializable) mUsers);

        fragment.setListener(new MessageUserSelectorFragment.Listener() {
            @Override
            public void onUserSelected(List<User> users) {
                // The new list is shown when this fragment resumes after the picker is popped off
                // the back stack.
                mUsers = users;
            }
        });
        fragment.setArguments(args);
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Holds the priority choice outside the view, so onResume can put it back after the view state
     * has been restored.
     */
    private boolean PriorityChecked=false;
    @Override
    public void onResume() {
        super.onResume();
        // The listener is detached before setChecked so restoring the state fires nothing. It is
        // then replaced with one that keeps PriorityChecked in step with the box, also when the
        // caption row ticks it. It heeds only changes while resumed: the view state restored on
        // coming back sets this box from the Scheduled box, which has the same id.
        mCheckBoxPriority.getCheckBox().setOnCheckedChangeListener(null);
        mCheckBoxPriority.getCheckBox().setChecked(PriorityChecked);

        mCheckBoxPriority.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (isResumed())
                    PriorityChecked = checked;
            }
        });

        updateUsersSelected();
    }

    /**
     * Joins recipients with ", " and adds the email in brackets when it is set, for example "u1
     * (e1), u2".
     */
    private void updateUsersSelected() {
        StringBuilder sb = new StringBuilder();
        for (User user : mUsers) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(user.username);
            if (!TextUtils.isEmpty(user.email)) {
                sb.append(" (" + user.email + ")");
            }
        }

        mTxtContacts.setText(sb.toString());
        // The hint shows only when the joined text is empty. INVISIBLE keeps its space in the
        // layout so the row does not shift.
        mAddPeopleHint.setVisibility(sb.length() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void clean() {
        super.clean();
        // Cancels this fragment's create call in addition to whatever the base class cleans up.
        if (mCreateMessageCall != null) {
            mCreateMessageCall.cancel();
            mCreateMessageCall = null;
        }
    }

    @OnClick(R.id.action1)
    @SuppressWarnings("unused")
    public void onSaveClick() {
        // Only one create request is live at a time. The cancelled one reaches onFailure, which
        // sees isCanceled and shows nothing.
        if (mCreateMessageCall != null) {
            mCreateMessageCall.cancel();
            mCreateMessageCall = null;
        }

        // All errors are cleared first, so only the first check that fails below shows an error.
        mContactErrorView.setError(null);
        mSubject.setError(null);
        mBody.setError(null);

        hideKeyboard();

        // The checks run in order, recipients, subject, body, then send time, and stop at the
        // first that fails. A subject or body of only spaces counts as empty.
        if (mUsers.isEmpty()) {
            mContactErrorView.setError(getString(R.string.recipient_required));
        } else if (mSubject.getText().toString().trim().isEmpty()) {
            mSubject.setError(getString(R.string.subject_required));
            mSubject.requestFocus();
        } else if (mBody.getEditText().getText().toString().trim().isEmpty()) {
            showError(mBody, getString(R.string.message_required));
        } else if (mCheckBoxScheduled.getCheckBox().isChecked() && (mStartDateTime.getDateTime().getTime() < Calendar.getInstance().getTime().getTime())) {
            // Reached when Scheduled is ticked and the chosen time, compared in milliseconds, is
            // earlier than now.
            showError(mStartDateTime, getString(R.string.FutureDateRequired));
        } else {
            final Message item = new Message();
            // dateForSending is set only for scheduled sends; otherwise it stays unset.
            if (mCheckBoxScheduled.getCheckBox().isChecked() && mStartDateTime.getDateTime() != null) {
                item.dateForSending = mStartDateTime.getDateTime();
            }
            // Each recipient carries only the user id; the names shown on screen are not sent.
            item.recipients = new ArrayList<>();
            for (User user : mUsers) {
                MessageRecipient recipient = new MessageRecipient();
                recipient.userId = user.id;
                item.recipients.add(recipient);
            }
            // Priority is read from the box itself, not from PriorityChecked.
            item.isPriority = mCheckBoxPriority.getCheckBox().isChecked();
            item.subject = mSubject.getText().toString().trim();
            item.message = mBody.getEditText().getText().toString().trim();

            showProgress();
            // The call is stored before it is enqueued, so clean or a new save can cancel it while
            // it is pending.
            mCreateMessageCall = getManager().getWebServices().createMessage(item);
            mCreateMessageCall.enqueue(new Callback<RequestResultResponse>() {
                @Override
                public void onResponse(Call<RequestResultResponse> call, final Response<RequestResultResponse> response) {
                    // The response is handled in a Runnable posted to mHandler, which also hides
                    // the progress shown above.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            final BaseResponseEvent<RequestResultResponse> responseEvent = new BaseResponseEvent<>(response);
                            // A 2xx response tells listeners an item was Inserted and leaves the
                            // screen. Any other status posts the parsed error with the error flag
                            // set, which is always true in this branch.
                            if (response.isSuccessful()) {
                                GApp.instance.getBus().post(new MessageChangedResponseEvent(item, ItemActionType.Inserted, ""));
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                GApp.instance.getBus().post(new ResultDisplayEvent(responseEvent.getError(), !response.isSuccessful()));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<RequestResultResponse> call, final Throwable t) {
                    // Failures caused by cancelling are ignored, so cancelling in clean or on a
                    // new save shows no error.
                    if (!call.isCanceled()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleOnItemCreatedError(t);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs after the base class has inflated and adjusted the menu. On this screen only Send
        // stays visible of these three.
        menu.findItem(R.id.add).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(false);
        menu.findItem(R.id.send).setVisible(true);
    }


    @Override
    protected String getTitle() {
        // The title depends only on whether a message argument was given.
        return mItem != null ? getString(R.string.reply) : getString(R.string.new_message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send from the menu takes the same path as the send button. Attachment is consumed, and
        // every other item goes to the base class.
        if (item.getItemId() == R.id.send)
            onSaveClick();
        else if (item.getItemId() == R.id.attachment) {
        } else return super.onOptionsItemSelected(item);
        return true;
    }
}
