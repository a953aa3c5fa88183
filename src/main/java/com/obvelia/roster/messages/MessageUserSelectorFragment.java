/*
 * Lets the user pick several users from a server-side search and hands the checked users to a
 * Listener. Text typed in edFilter runs the adapter's Filter, which fetches the first page on the
 * filter's worker thread; publishResults then replaces the list on the UI thread and cancels any
 * pending page request. Reaching the end of the list calls doLoadMore, which enqueues the next
 * page from the current item count, and setItems appends only users not already shown. Checked
 * users live in mHashSelectedUsers, which survives every new query. The action button hands a copy
 * of that map's values to the listener and pops the back stack.
 */
package com.obvelia.roster.messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.User;
import com.obvelia.roster.model.UserSearchResponse;
import com.obvelia.roster.view.RecyclerViewEx;
import com.obvelia.roster.view.RecyclerViewLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageUserSelectorFragment extends BaseFragment {
    /**
     * Argument key for a serializable List of users that start out checked.
     */
    public static final String PARAM_USERS = "users";

    public interface Listener {
        void onUserSelected(List<User> items);
    }

    @Bind(R.id.list)
    RecyclerViewLayout mList;
    @Bind(R.id.action1)
    TextView mAction1;
    @Bind(R.id.edFilter)
    EditText edFilter;
    /**
     * Keyed by user id, so a user is held at most once; insertion order sets the order the
     * listener receives, e.g. checking users 7 then 3 yields [7, 3].
     */
    private LinkedHashMap<Integer, User> mHashSelectedUsers = new LinkedHashMap<>();
    private Listener mListener;
    /**
     * The single page request in flight; null when none is pending, and shared by doLoadMore,
     * publishResults and clean.
     */
    private Call<UserSearchResponse> mResponseCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only while mRootView is null, so a fragment returning from the back stack
        // keeps its list, selection and query.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.message_user_selector, null));
            ButterKnife.bind(this, mRootView);
            // Preselected users seed both the selection map and the adapter's first list, so they
            // show as checked before any search answers.
            List<User> users = (List<User>) getArguments().getSerializable(PARAM_USERS);
            if (users != null) {
                for (User user : users) {
                    mHashSelectedUsers.put(user.id, user);
                }
            }
            mList.setEmptyTextHint("");
            UsersAdapter adapter = new UsersAdapter(users);
            mList.setAdapter(adapter);
            edFilter.requestFocus();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GApp.instance.showKeyboard(edFilter);
                }
            }, 200);
            // An empty query loads the first page; if that yields nothing, publishResults shows
            // the already selected users instead.
            adapter.getFilter().filter("");
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtons();
    }

    /**
     * Called on resume and after each checkbox change; with 3 users checked the label is
     * done_count formatted with "3", with none it is the plain done text.
     */
    private void updateButtons() {
        if (mHashSelectedUsers.isEmpty()) {
            mAction1.setText(R.string.done);
        } else {
            mAction1.setText(getResources().getString(R.string.done_count, String.valueOf(mHashSelectedUsers.size())));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @OnClick(R.id.action1)
    public void onSelectedClick() {
        GApp.instance.hideKeyboard(edFilter.getWindowToken());
        if (mListener != null) {
            mListener.onUserSelected(new ArrayList<>(mHashSelectedUsers.values()));
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView title2;
        CheckBox checkBox;

        public UserViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Holds the loaded users in mItems; when mHasMore is set, the inherited EndlessAdapter
     * supplies one extra trailing row.
     */
    private class UsersAdapter extends RecyclerViewEx.EndlessAdapter<RecyclerView.ViewHolder> implements Filterable {
        private List<User> mItems;

        public UsersAdapter(List<User> items) {
            mItems = items;
            if (mItems == null) mItems = new ArrayList<>();
        }

        private Call<UserSearchResponse> createSearchItemsCall(CharSequence query, int startRow) {
            // Page size is MAX_COUNT (25), as in the mHasMore checks of setItems and publishResults.
            return getManager().getWebServices().usersSearch("" + query, startRow, MAX_COUNT, 0);
        }

        @Override
        public int getItemCount() {
            // For example, 25 users with more to load give 26 rows, and the last one is left to
            // the base class.
            return mItems.size() + (mHasMore ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any non-item view type, such as the trailing row, is built by the base class.
            if (viewType == TYPE_ITEM) {
                return new UserViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.check_item, null));
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        /**
         * Merges one page by id: with 25 shown and a page of 25 holding 5 repeats, 20 are added,
         * giving 45 with more to load. A page of only repeats adds 0 and ends paging, so the same
         * page isn't fetched again. A null or empty page also ends paging.
         */
        public void setItems(List<User> items) {
            int cntAdded = 0;
            if (items != null && !items.isEmpty()) {
                final HashSet<Integer> hash = new HashSet<>();
                for (User item : mItems) {
                    hash.add(item.id);
                }
                for (User item : items) {
                    if (!hash.contains(item.id)) {
                        hash.add(item.id);
                        mItems.add(item);
                        ++cntAdded;
                    }
                }
            }
            mHasMore = cntAdded > 0 && mItems.size() >= MAX_COUNT;
            notifyDataSetChanged();
        }

        @Override
        protected void doLoadMore() {
            // A Retrofit call runs only once, so a cancelled or finished call (set to null once its
            // page is in) is replaced by a fresh one; a pending one is left to finish.
            if (mResponseCall == null || mResponseCall.isCanceled()) {
                // startRow is the count of loaded users without the trailing row, so after 25
                // users the next request starts at row 25.
                mResponseCall = createSearchItemsCall(mQuery, getItemCountOriginal());
                if (mResponseCall != null) {
                    mResponseCall.enqueue(new Callback<UserSearchResponse>() {
                        @Override
                        public void onResponse(Call<UserSearchResponse> call, final Response<UserSearchResponse> response) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A call that a newer query cancelled after its reply came adds
                                    // nothing.
                                    if (!call.isCanceled()) {
                                        mResponseCall = null;
                                        setItems(response.body());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<UserSearchResponse> call, Throwable t) {
                            // A failure from a call that wasn't cancelled ends paging and redraws,
                            // which removes the trailing row.
                            if (!call.isCanceled()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHasMore = false;
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCountOriginal() {
            // Only real users are counted here, so the trailing row is never used as an offset.
            return mItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof UserViewHolder) {
                final UserViewHolder holder = (UserViewHolder) viewHolder;
                final User item = mItems.get(position);
                // The listener is removed before setChecked, so binding a recycled holder can't
                // fire the previous item's listener and change the selection.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(mHashSelectedUsers.containsKey(item.id));
                holder.title.setText(item.username);
                holder.title.setVisibility(TextUtils.isEmpty(item.username) ? View.GONE : View.VISIBLE);
                holder.title2.setText(item.email);
                holder.title2.setVisibility(TextUtils.isEmpty(item.email) ? View.GONE : View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // An already selected user is not re-put, so it keeps its place in the
                            // selection order.
                            if (!mHashSelectedUsers.containsKey(item.id)) mHashSelectedUsers.put(item.id, item);
                        } else mHashSelectedUsers.remove(item.id);
                        updateButtons();
                    }
                });
                // A tap anywhere on the row toggles the checkbox, which updates the selection
                // through the listener above.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                });
            } else super.onBindViewHolder(viewHolder, position);
        }

        /**
         * The last published query; doLoadMore pages with it, not with whatever text is in
         * edFilter now.
         */
        private CharSequence mQuery;

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        private Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on the Filter's worker thread, so the blocking execute() is allowed
                // here; any error becomes an empty result instead of being thrown.
                Call<UserSearchResponse> response = createSearchItemsCall(charSequence, 0);
                List<User> items = null;
                try {
                    items = response.execute().body();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                FilterResults results = new FilterResults();
                results.values = items == null ? new ArrayList<User>() : items;
                results.count = items == null ? 0 : items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is replaced, not merged, so users from the previous query disappear
                // while checked ones stay in mHashSelectedUsers.
                mItems = (List<User>) filterResults.values;
                // With an empty query and no results, show the already selected users
                if (mItems.isEmpty() && charSequence.length() == 0) mItems.addAll(mHashSelectedUsers.values());
                mQuery = charSequence;
                // Cancelling the old query's page request makes its later reply fail the
                // isCanceled checks, so old-query users are never appended.
                if (mResponseCall != null) {
                    mResponseCall.cancel();
                    mResponseCall = null;
                }
                // A full first page of MAX_COUNT users means more may follow; a shorter one, say
                // 10, ends paging.
                mHasMore = mItems.size() >= MAX_COUNT;
                mList.startLoading(false);
                notifyDataSetChanged();
                // The new results start from the top rather than at the old scroll position.
                mList.getList().getLayoutManager().scrollToPosition(0);
            }
        };
    }

    @OnTextChanged(R.id.edFilter)
    void onTextChanged(CharSequence text) {
        // The adapter is read back from the list; the Filter then runs the search away from the UI
        // thread.
        UsersAdapter adapter = (UsersAdapter) mList.getList().getAdapter();
        adapter.getFilter().filter(text);
    }

    @Override
    protected void clean() {
        super.clean();
        if (mResponseCall != null) {
            mResponseCall.cancel();
            mResponseCall = null;
        }
    }
}
