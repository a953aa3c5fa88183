/*
 * Shared base for the message screens. It sets a custom toolbar titled by getTitle, builds the
 * message menu with the entry for the current folder hidden, and routes menu choices. Add opens an
 * empty compose screen, and the folder items post MessageShowFolderEvent on the app bus instead of
 * changing mMessageType, which changes only through setMessageType. Subclasses hook in through
 * onRefreshClicked and onSetMessageType. Deletion keeps one pending call, cancelled by the next
 * delete or by clean, and replies open MessageCreateFragment with the message and current folder
 * as arguments.
 */
package com.obvelia.roster.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.MessageShowFolderEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessageType;
import com.obvelia.roster.model.RequestResultResponse;

import retrofit2.Call;

public class MessageFragmentBase extends BaseFragment {
    /**
     * Argument keys that MessageCreateFragment reads back in onCreateView.
     */
    protected static final String PARAM_MESSAGE = "message";
    protected static final String PARAM_MESSAGE_TYPE = "message_type";

    protected MessageType mMessageType = MessageType.RECEIVED;
    private Call<RequestResultResponse> mDeleteMessageCall;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void updateToolbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.message_toolbar);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(getTitle());
    }

    protected String getTitle() {
        return mMessageType.getText();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.message, menu);

        // Hides the item for the folder already shown; in SENT, for example, only the Sent item is
        // hidden. A type outside these four hides none of them.
        if (MessageType.RECEIVED.equals(mMessageType))
            menu.findItem(R.id.inbox).setVisible(false);
        else if (MessageType.SENT.equals(mMessageType))
            menu.findItem(R.id.sent).setVisible(false);
        else if (MessageType.SCHEDULED.equals(mMessageType))
            menu.findItem(R.id.scheduled).setVisible(false);
        else if (MessageType.TRASH.equals(mMessageType))
            menu.findItem(R.id.deleted).setVisible(false);

        // Refresh is hidden here; subclasses run after this super call and can show it again.
        menu.findItem(R.id.refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            MessageCreateFragment fragment = new MessageCreateFragment();
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction().replace(R.id.container, fragment)
                    .addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.refresh) {
            onRefreshClicked();
        } else if (item.getItemId() == R.id.inbox) {
            setMessageTypeInternal(MessageType.RECEIVED);
        } else if (item.getItemId() == R.id.sent) {
            setMessageTypeInternal(MessageType.SENT);
        } else if (item.getItemId() == R.id.scheduled) {
            setMessageTypeInternal(MessageType.SCHEDULED);
        } else if (item.getItemId() == R.id.deleted) {
            setMessageTypeInternal(MessageType.TRASH);
        }

        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    protected void onRefreshClicked() {
        // override
    }

    /**
     * Only posts the event; mMessageType and the toolbar stay as they are until setMessageType is
     * called.
     */
    public final void setMessageTypeInternal(MessageType messageType) {
        GApp.instance.getBus().post(new MessageShowFolderEvent(messageType));
    }

    public final void setMessageType(MessageType messageType) {
        // Setting the type it already has does nothing, so the toolbar and menu are not rebuilt
        // and the hook is not called.
        if (!mMessageType.equals(messageType)) {
            mMessageType = messageType;
            updateToolbar();
            // Invalidating the menu makes onCreateOptionsMenu run again, hiding the item for the
            // new folder.
            getActivity().supportInvalidateOptionsMenu();
            onSetMessageType();
        }
    }

    protected void onSetMessageType() {
        // override
    }

    @Override
    protected void clean() {
        super.clean();
        if (mDeleteMessageCall != null) {
            mDeleteMessageCall.cancel();
            mDeleteMessageCall = null;
        }
    }

    protected void deleteMessage(Message message) {
        if (mDeleteMessageCall != null) {
            mDeleteMessageCall.cancel();
            mDeleteMessageCall = null;
        }
        // The new call is stored, so a later delete or clean can cancel it.
        mDeleteMessageCall = getManager().messageDelete(message);
    }

    protected final void deleteMessageWithConfirmation(final Message message) {
        showConfirmation(getString(R.string.message), getString(R.string.delete_message_confirmation), new Runnable() {
            @Override
            public void run() {
                // The delete runs only when the confirmation callback is invoked.
                deleteMessage(message);
            }
        });
    }

    protected void replyMessage(Message message) {
        MessageCreateFragment fragment = new MessageCreateFragment();
        Bundle b=new Bundle();
        b.putSerializable(PARAM_MESSAGE, message);
        // Passing the current type sets mMessageType on the reply screen, which decides which
        // folder item its menu hides.
        b.putSerializable(PARAM_MESSAGE_TYPE, mMessageType);
        fragment.setArguments(b);

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }
}
