/*
 * Shows one message from the fragment arguments and decides which action controls appear from the
 * reply availability, userMessageTypeID and the priority and acknowledged flags. Opening a
 * received message marks it read through the manager. Acknowledge, accept and reject mark the
 * message acknowledged, and accept and reject also post a duty-offer answer and close the screen
 * once the server replies. A bus event reporting this message's deletion closes the screen; if
 * events can't be handled yet, it is kept and replayed in onResume.
 */
package com.obvelia.roster.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.R;
import com.obvelia.roster.bus.MessageChangedResponseEvent;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessageType;
import com.obvelia.roster.utils.StringUtil;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageViewFragment extends MessageFragmentBase {
    @Bind(R.id.senderTitle) TextView mSenderTitle;
    @Bind(R.id.receipient) TextView mReceipient;
    @Bind(R.id.subject) TextView mSubject;
    @Bind(R.id.date) TextView mDate;
    @Bind(R.id.body) TextView mBody;
    @Bind(R.id.action1) TextView mAction1;
    @Bind(R.id.btnAcknowledge) Button mAcknowledge;
    @Bind(R.id.layoutAccept) LinearLayout mlayoutAccept;
    @Bind(R.id.btnAccept) Button mBtnAccept;
    @Bind(R.id.btnReject) Button mBtnReject;
    private Message mItem;
    private Call<String> mSetMessageRead;
    /**
     * A deletion event that arrived while isCanHandleEvents was false, held until onResume.
     */
    private MessageChangedResponseEvent mUnhandledEvent;
    private Call<String> mSetDutyOffer;
    private Call<String> mSetMessageAcknowledged;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.message_view, null));
            ButterKnife.bind(this, mRootView);
            // Both arguments must be present: mItem is used without a null check throughout.
            mItem = (Message) getArguments().getSerializable(PARAM_MESSAGE);
            mMessageType = (MessageType) getArguments().getSerializable(PARAM_MESSAGE_TYPE);

            String sender = mItem.getSenderName(mMessageType);
            mReceipient.setText(sender);
            if (!TextUtils.isEmpty(mItem.subject)) {
                mSubject.setText(Html.fromHtml(mItem.subject));
            }
            if (!TextUtils.isEmpty(mItem.message)) {
                // The body goes through prepareToHtml before HTML parsing; an empty subject or
                // body leaves the layout's text unchanged.
                mBody.setText(Html.fromHtml(StringUtil.prepareToHtml(mItem.message)));
            }
            // A message with no dateForSending shows an empty date rather than failing.
            mDate.setText(mItem.dateForSending == null ? "" : mCalendarUtils.dateSimpleFormatWithDayOfWeek.format(mItem.dateForSending));
            // Sent and scheduled messages label mReceipient "to", all others "from".
            mSenderTitle.setText(mMessageType.equals(MessageType.SENT) || mMessageType.equals(MessageType.SCHEDULED) ? getString(R.string.to) : getString(R.string.from));
            mAction1.setText(R.string.reply);
            // Reply opens the create screen with the same message and type, added to the back
            // stack so Back returns here.
            mAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageCreateFragment fragment = new MessageCreateFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(PARAM_MESSAGE, mItem);
                    bundle.putSerializable(PARAM_MESSAGE_TYPE, mMessageType);
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            // With reply available, type id 2 swaps the reply button for the accept and reject
            // buttons, a priority message shows acknowledge only while unacknowledged, and any
            // other message hides both. Without reply, type id 2 still shows accept and reject.
            mAction1.setVisibility(mItem.hasReplyAction(mMessageType) ? View.VISIBLE : View.GONE);
            if (mItem.hasReplyAction(mMessageType)) {
                if (mItem.userMessageTypeID == 2) {
                    mAction1.setVisibility(View.GONE);
                    mlayoutAccept.setVisibility(View.VISIBLE);
                } else if (mItem.isPriority) {
                    mAcknowledge.setVisibility(mItem.isAcknowledged ? View.GONE : View.VISIBLE);
                } else {
                    mAcknowledge.setVisibility(View.GONE);
                    mlayoutAccept.setVisibility(View.GONE);
                }
            } else {
                if (mItem.userMessageTypeID == 2) {
                    mAction1.setVisibility(View.GONE);
                    mlayoutAccept.setVisibility(View.VISIBLE);
                }
            }
            setMessageRead(mItem);
        }
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items must exist in the menu built by super; findItem returns null otherwise.
        menu.findItem(R.id.delete).setVisible(mItem.hasDeleteAction(mMessageType));
        menu.findItem(R.id.reply).setVisible(mItem.hasReplyAction(mMessageType));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reply) {
            replyMessage(mItem);
        } else if (item.getItemId() == R.id.delete) {
            deleteMessageWithConfirmation(mItem);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected String getTitle() {
        return TextUtils.isEmpty(mItem.subject) ? getString(R.string.message) : mItem.subject;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUnhandledEvent != null) onMessageChangedResponse(mUnhandledEvent);
    }

    @Subscribe
    public void onMessageChangedResponse(MessageChangedResponseEvent event) {
        // Only deletion events for this message's id are acted on.
        if (event != null && mItem != null && event.item.id == mItem.id &&
                event.actionType.equals(ItemActionType.Deleted)) {
            // The event is stored first and cleared only once handled, so an event that can't be
            // handled now is replayed from onResume.
            mUnhandledEvent = event;
            if (isCanHandleEvents()) {
                mUnhandledEvent = null;
                hideProgress();
                // A failed deletion only hides the progress and keeps the message open.
                if (event.isSuccess()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    private void setMessageRead(Message item) {
        // Any earlier read request is cancelled; only received messages are sent to the server and
        // flagged read locally.
        if (mSetMessageRead != null) mSetMessageRead.cancel();
        if (mMessageType == MessageType.RECEIVED) {
            mSetMessageRead = getManager().messageSetRead(item.id);
            item.isRead = true;
        }
    }

    @OnClick(R.id.btnAcknowledge)
    public void ackowledge() {
        // The button is relabelled and then hidden at once; the toast confirms the
        // acknowledgement.
        mAcknowledge.setText(R.string.acknowledged);
        showToast(getResources().getString(R.string.acknowledgeMessage));
        mAcknowledge.setVisibility(View.GONE);
        setMessageAcknowledged(mItem);
        updateListView();
    }

    @OnClick(R.id.btnAccept)
    public void accept() {
        mlayoutAccept.setVisibility(View.GONE);
        // Accept and reject both count as acknowledging the offer, so the accept and reject
        // buttons are hidden for good.
        mItem.isAcknowledged = true;
        setMessageAcknowledged(mItem);
        setDutyOfferStatus(true, mItem.jobEmployeeId);
        updateListView();
    }

    @OnClick(R.id.btnReject)
    public void reject() {
        mlayoutAccept.setVisibility(View.GONE);
        mItem.isAcknowledged = true;
        setMessageAcknowledged(mItem);
        setDutyOfferStatus(false, mItem.jobEmployeeId);
        updateListView();
    }

    private void setDutyOfferStatus(boolean accept, int JobEmployeeId) {
        if (mSetDutyOffer != null) mSetDutyOffer.cancel();
        // Success and failure both show a toast and pop the back stack, so the screen closes
        // whatever the outcome.
        Call<String> response = getManager().getWebServices().PostAccept_Reject(JobEmployeeId, accept);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The server's reply text is run through the same HTML preparation as message
                // bodies, then shown as plain text.
                showToast(Html.fromHtml(StringUtil.prepareToHtml(response.body())).toString());
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showToast(t.getLocalizedMessage());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void setMessageAcknowledged(Message item) {
        if (mSetMessageAcknowledged != null) mSetMessageAcknowledged.cancel();

        // The local flag is set right away without waiting for the request, so the list refresh
        // that follows already sees it.
        mSetMessageAcknowledged = getManager().messageSetAcknowledged(item.id);
        item.isAcknowledged = true;
    }

    private void updateListView() {
        try {
            // The list fragment is found by the tag "messageListFragment"; any error, such as no
            // fragment with that tag, is ignored, so the refresh is best-effort.
            MessageListFragment fr = (MessageListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("messageListFragment");
            fr.updateListView();
        } catch (Throwable th) {
        }
    }
}
