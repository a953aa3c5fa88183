/*
 * Shows one type of message as an endlessly paged list, fetching pages from the web service and
 * appending them to an adapter that drops duplicate ids. At most one request is in flight: each
 * load cancels the previous call, and the callback's work is posted to the handler before it
 * touches views. A forced load starts again at offset zero with a new adapter, while a load-more
 * asks for the page after the rows already held. Change events are queued in a collection and
 * applied by handleChanged when events can be handled, either by reloading or by removing deleted
 * rows. Tapping a row or picking Open in its context menu marks it read and pushes a message view
 * fragment onto the back stack.
 */
package com.obvelia.roster.messages;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.bus.MessageChangedResponseEvent;
import com.obvelia.roster.bus.MessagesUnreadCountResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessageType;
import com.obvelia.roster.model.MessagesResponse;
import com.obvelia.roster.view.RecyclerViewEx;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListFragment extends MessageFragmentBase {

    private final Calendar mCalendar = Calendar.getInstance(Locale.getDefault());
    /**
     * Palette that colorIndex in onBindViewHolder picks from, using the sender name's hash.
     */
    private static int[] sUserColors = new int[] {
            Color.parseColor("#a46ef8"),
            Color.parseColor("#01c638"),
            Color.parseColor("#f08e2a"),
            Color.parseColor("#ee487d"),
            Color.parseColor("#2b7fbf")
    };

    /**
     * Message whose context menu is open, kept so onContextItemSelected can act on it after the
     * menu closes.
     */
    private Message mPopupItem = null;
    @Bind(R.id.list) RecyclerViewLayout mList;
    /**
     * Holds inserts, updates and deletes from change events until handleChanged flushes them, so
     * events that arrive while the list can't react are not lost.
     */
    private final BaseItemCollection<Message> mCollection = new BaseItemCollection<>();
    /**
     * The single pending page request, or null; doLoadMore checks it to avoid asking for a page
     * twice.
     */
    private Call<MessagesResponse> mMessageResponseCall;

    @Bind(R.id.swipeRefresh) SwipeRefreshLayout mSwipeRefresh;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and then reused, so returning from the back stack keeps the
        // list and its scroll without reloading.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.list_fragment, null));
            ButterKnife.bind(this, mRootView);

            mList.setEmptyTextHint(getString(R.string.no_messages));
            // A pull-to-refresh is a forced but silent load: the current rows stay visible under
            // the spinner until the first page replaces them.
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mSwipeRefresh.setRefreshing(true);
                    load(true, true);
                }
            });

            // Long presses on rows now reach onCreateContextMenu.
            registerForContextMenu(mList.getList());
            load(true);
        }
        return mRootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Reset first, so a menu opened over a row that can no longer be found can't act on the
        // message from an earlier menu.
        mPopupItem = null;

        MyAdapter adapter = (MyAdapter)mList.getAdapter();
        if (adapter != null) {

            RecyclerViewEx.RecyclerContextMenuInfo info = (RecyclerViewEx.RecyclerContextMenuInfo)menuInfo;
            // The adapter has stable ids, so info.id is the message id returned by getItemId, not
            // a position.
            final Message item = adapter.getItemById((int)info.id);
            if (item != null) {
                mPopupItem = item;

                getActivity().getMenuInflater().inflate(R.menu.message_context, menu);
                // Delete and Reply are shown only when the message allows them for the current
                // message type.
                menu.findItem(R.id.delete).setVisible(mPopupItem.hasDeleteAction(mMessageType));
                menu.findItem(R.id.reply).setVisible(mPopupItem.hasReplyAction(mMessageType));

                menu.setHeaderTitle(item.subject);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open) {
            if (mPopupItem != null) {
                openMessage(mPopupItem);
                return true;
            }
        } else if (item.getItemId() == R.id.reply) {
            if (mPopupItem != null) {
                replyMessage(mPopupItem);
                return true;
            }
        } else if (item.getItemId() == R.id.delete) {
            if (mPopupItem != null) {
                deleteMessageWithConfirmation(mPopupItem);
                return true;
            }
        }
        // Unknown items, or a selection made without a popup message, fall through to the default
        // handling.
        return false;
    }

    @Override
    protected void clean() {
        super.clean();
        // Cancelling here makes the callback's onFailure see a cancelled call and skip touching
        // views that are going away.
        if (mMessageResponseCall != null) {
            mMessageResponseCall.cancel();
            mMessageResponseCall = null;
        }
    }

    private int getStartIndex() {
        MyAdapter adapter = (MyAdapter)mList.getAdapter();
        // The count excludes the load-more footer row, so it is the offset of the next page; with
        // 40 messages held, the next request starts at 40.
        return adapter != null ? adapter.getItemCountOriginal() : 0 ;
    }

    private void load(boolean forceReload) {
        load(forceReload, true);
    }

    /**
     * forceReload restarts from offset zero and replaces the adapter; silent keeps the current
     * rows on screen while the request runs.
     */
    private void load(final boolean forceReload, boolean silent) {
        // Any earlier request is dropped so its result can't overwrite this one.
        if (mMessageResponseCall != null) {
            mMessageResponseCall.cancel();
            mMessageResponseCall = null;
        }

        // The list is cleared and shows loading for a forced load that isn't silent, or when there
        // is no adapter yet; load(true) with rows present therefore keeps them visible, while a
        // change of message type always clears them.
        if (forceReload && (!silent || mList.getAdapter() == null)) {
            mList.setAdapter(null);
            mList.startLoading(true);
        }

        // Requests MAX_COUNT messages of the current type, starting at zero for a forced load or
        // after the rows already held.
        mMessageResponseCall = getManager().getWebServices().messages(mMessageType.getValue(), null, null, forceReload ? 0 : getStartIndex(), RecyclerViewEx.EndlessAdapter.MAX_COUNT, 0);
        mMessageResponseCall.enqueue(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, final Response<MessagesResponse> response) {
                // Work moves to the handler before touching views or mMessageResponseCall.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The call is done: a load-more may now ask for the next page.
                        if (mMessageResponseCall == call) {
                            mMessageResponseCall = null;
                        }
                        BaseResponseEvent<MessagesResponse> baseResponseEvent = new BaseResponseEvent<>(response);
                        // A failed response is reported but still goes through the code below; a
                        // null body adds no rows, which also turns off further paging.
                        if (!response.isSuccessful()) {
                            GApp.instance.getBus().post(new ResultDisplayEvent(baseResponseEvent.getError(), true));
                        }
                        mSwipeRefresh.setRefreshing(false);

                        List<Message> items = response.body();
                        MyAdapter adapter = (MyAdapter)mList.getAdapter();

                        // A forced load builds a new adapter so stale rows and paging state go
                        // away; otherwise the page is appended, skipping ids already present.
                        if (adapter == null || forceReload)  {
                            adapter = new MyAdapter(items);
                            mList.setAdapter(adapter);
                        } else {
                            adapter.setItems(items);
                        }
                    }
                });
            }
            @Override
            public void onFailure(Call<MessagesResponse> call, final Throwable t) {
                // Cancelled calls were replaced by a newer load or by clean, so they must not stop
                // the spinner or report an error.
                if (!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefresh.setRefreshing(false);
                            GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                            MyAdapter adapter = (MyAdapter)mList.getAdapter();
                            if (adapter != null) {
                                // Turning off paging removes the footer row, so a failing request
                                // isn't retried by the list scrolling.
                                adapter.setHasMore(false);
                            } else {
                                // With no adapter yet, an empty one is installed so the list has
                                // an adapter after the failure.
                                mList.setAdapter(new MyAdapter(new ArrayList<Message>()));
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSetMessageType() {
        // A new message type needs a fresh list, so the old rows are cleared and loading is shown.
        load(true, false);
    }

    @Subscribe
    public void onItemChangedResponse(final MessageChangedResponseEvent event) {
        // Only successful changes are queued, but handleChanged runs either way, so earlier queued
        // changes are still applied.
        if (event.isSuccess()) {
            if (event.actionType.equals(ItemActionType.Deleted)) {
                mCollection.delete(event.item);
            } else if (event.actionType.equals(ItemActionType.Inserted)||
                    event.actionType.equals(ItemActionType.Updated)) {
                mCollection.insert(event.item);
            }
        }
        handleChanged();
    }

    /**
     * Changes queued while events couldn't be handled are applied on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleChanged();
    }

    private void handleChanged() {
        // When events can't be handled nothing is flushed, and the queued changes and new-message
        // flag wait in mCollection for a later call.
        if (isCanHandleEvents()) {
            List<Message> inserted = new ArrayList<>(), deleted = new ArrayList<>();
            mCollection.flush(inserted, deleted);

            boolean newMessageReceived = mCollection.isNewMessageArrived();
            mCollection.setNewMessageArrived(false);
            // Inserts and updates are not merged into rows; they trigger a reload from the start,
            // as does a new message flag while showing received messages; deletions alone are
            // removed in place.
            if (!inserted.isEmpty() || (newMessageReceived && mMessageType.equals(MessageType.RECEIVED))) {
                load(true);
            } else {
                MyAdapter adapter = (MyAdapter)mList.getAdapter();
                if (adapter != null) {
                    for (final Message item : deleted) {
                        adapter.onItemDeleted(item.id);
                    }
                }
            }
        }
    }

    private void openMessage(final Message item) {
        // Only received messages have a read state to change here.
        if (mMessageType == MessageType.RECEIVED) {
            item.isRead = true;
            MyAdapter adapter = (MyAdapter) mList.getAdapter();
            if (adapter != null) {
                // The adapter's copy is found by id and updated as well, since it may be a
                // different instance from item, so the bold unread style is cleared on redraw.
                Message msg = adapter.getItemById(item.id);
                if (msg != null && item.isRead) {
                    msg.isRead = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        MessageViewFragment fragment = new MessageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_MESSAGE, item);
        bundle.putSerializable(PARAM_MESSAGE_TYPE, mMessageType);
        fragment.setArguments(bundle);

        // Replacing the container and adding to the back stack lets Back return to this fragment,
        // whose root view is kept.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected void updateListView() {
        MyAdapter adapter = (MyAdapter) mList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's text views so binding doesn't search the view tree each time.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subject;
        public TextView date;
        public TextView address;
        public TextView userIcon;
        public TextView acknowledgedStatus;

        public MyViewHolder(View itemView) {
            super(itemView);
            subject = (TextView) itemView.findViewById(R.id.subject);
            date = (TextView) itemView.findViewById(R.id.date);
            address = (TextView) itemView.findViewById(R.id.address);
            userIcon = (TextView) itemView.findViewById(R.id.userIcon);
            acknowledgedStatus = (TextView) itemView.findViewById(R.id.acknowledgedStatus);
        }
    }

    /**
     * Keeps the loaded messages in server order and adds a load-more footer row while more pages
     * may exist.
     */
    private class MyAdapter extends RecyclerViewEx.EndlessAdapter<RecyclerView.ViewHolder>
    {
        private List<Message> mItems = new ArrayList<>();

        public MyAdapter(List<Message> items) {
            setHasStableIds(true);
            setItems(items);
        }

        /**
         * Appends only messages whose id isn't held yet, so pages that overlap after inserts or
         * deletes don't create duplicate rows.
         */
        public void setItems(List<Message> items) {
            int addedCount = 0;
            if (items != null && !items.isEmpty()) {
                    HashSet<Integer> hash = new HashSet<>();
                    for (Message item : mItems) {
                        hash.add(item.id);
                    }

                    for (Message item : items) {
                        if (!hash.contains(item.id)) {
                            hash.add(item.id);
                            mItems.add(item);
                            addedCount += 1;
                        }
                    }
            }

            // Paging continues only if this call added something and the list holds at least one
            // full page; a page of only known ids stops it, which ends the loop of footer
            // requests.
            mHasMore = addedCount > 0 && mItems.size() >= MAX_COUNT;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Other view types, such as the footer, are built by the base adapter.
            if (viewType == TYPE_ITEM) {
                return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, null));
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        public Message getItemById(int itemId) {
            for (Message message : mItems) {
                if (message.id == itemId) {
                    return message;
                }
            }
            return null;
        }

        /**
         * Stable ids come from message ids; positions past the message rows, like the footer, get
         * 0.
         */
        @Override
        public long getItemId(int position) {
            Message item = getItem(position);
            return item != null ? item.id : 0;
        }

        public Message getItem(int position) {
            // Positions at or past the end, such as the footer, return null instead of throwing.
            return mItems.size() > position ? mItems.get(position) : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) viewHolder;

                final Message item = mItems.get(position);
                // Long clicks open the context menu registered for the list.
                holder.itemView.setLongClickable(true);

                String sender = item.getSenderName(mMessageType);
                holder.address.setText(sender);
                holder.subject.setText(item.subject);
                holder.subject.setVisibility(TextUtils.isEmpty(item.subject) ? View.GONE : View.VISIBLE);

                String date = "";
                // The shared calendar is reused for both dates; it is reset with each setTime, so
                // earlier values don't leak in.
                if (item.dateForSending != null) {
                    mCalendar.setTime(item.dateForSending);
                    int dateMessage = mCalendar.get(Calendar.DAY_OF_YEAR);
                    int yearMessage = mCalendar.get(Calendar.YEAR);
                    mCalendar.setTime(new Date());
                    int dateCurrent = mCalendar.get(Calendar.DAY_OF_YEAR);
                    int yearCurrent = mCalendar.get(Calendar.YEAR);

                    // A message sent earlier today shows only its time; any other day, including
                    // the same day of a past year, shows the date.
                    if (dateCurrent == dateMessage && yearCurrent == yearMessage) {
                        date = mCalendarUtils.timeShort.format(item.dateForSending);
                    } else {
                        date = mCalendarUtils.dateStringOnlyFormat.format(item.dateForSending);
                    }
                }
                holder.date.setText(date);

                int color;
                // Priority messages not yet acknowledged are drawn in red, others in black.
                if (item.isPriority && !item.isAcknowledged) {
                    color = GApp.instance.getResources().getColor(R.color.rosterRedColor);
                } else {
                    color = Color.BLACK;
                }

                for (TextView textView : new TextView[]{holder.address, holder.subject, holder.date}) {
                    textView.setTextColor(color);
                }

                int colorIndex = sUserColors.length - sender.hashCode() % sUserColors.length;
                holder.userIcon.setText(sender.substring(0, 1).toUpperCase());
                if (item.isPriority && !item.isAcknowledged) {
                    holder.userIcon.setBackgroundResource(R.drawable.circle_pastelred);
                } else {
                    holder.userIcon.setBackgroundResource(R.drawable.circle_pastelblue);
                }

                // Views are recycled, so the status text is cleared before it is set.
                holder.acknowledgedStatus.setText("");
                if (item.acknowledgedStatus != null) {
                    holder.acknowledgedStatus.setText(item.acknowledgedStatus);
                }

                // Unread

                if (!item.isRead && mMessageType == MessageType.RECEIVED) {
                    holder.address.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.address.setTypeface(null, Typeface.NORMAL);
                }

                // The listener captures this row's message, so a recycled holder gets a new one on
                // each bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMessage(item);
                    }
                });

            } else {
                // The footer row is bound by the base adapter.
                super.onBindViewHolder(viewHolder, position);
            }
        }

        @Override
        protected void doLoadMore() {
            // A pending call, a refresh or an earlier page, is left to finish.
            if (mMessageResponseCall == null ||
                    mMessageResponseCall.isCanceled()) {
                load(false);
            }
        }

        @Override
        public int getItemCountOriginal() {
            return mItems.size();
        }

        @Override
        public int getItemCount() {
            // One extra row for the load-more footer while mHasMore is set.
            return getItemCountOriginal() + (mHasMore ? 1 : 0);
        }

        /**
         * Removes only the first row with the id and animates its removal; ids not held are
         * ignored.
         */
        public void onItemDeleted(int itemId) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).id == itemId) {
                    mItems.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.refresh).setVisible(true);
    }

    /**
     * Same as a first load: rows already shown stay until the fresh page arrives.
     */
    @Override
    protected void onRefreshClicked() {
        load(true);
    }

    @Subscribe
    public void onMessagesUnreadCountEvent(MessagesUnreadCountResponseEvent event) {
        // Posted to the handler, so the type and handling state are checked on the main thread.
        if (event.newMessage) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMessageType.equals(MessageType.RECEIVED)) {
                        // If the list can't react now, the flag makes the next handleChanged
                        // reload received messages.
                        if (isCanHandleEvents()) {
                            load(true);
                        } else {
                            mCollection.setNewMessageArrived(true);
                        }
                    }
                }
            });
        }
    }
}
