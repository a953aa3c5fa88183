package com.obvelia.roster.booking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.EmployeesResponse;
import com.obvelia.roster.view.RecyclerViewEx;
import com.obvelia.roster.view.RecyclerViewLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick one employee from a server search. A tap on a row hands the employee to the
 * Listener, and the fragment then pops itself off the back stack.
 */
public class EmployeeSelectorFragment extends BaseFragment {
    /**
     * Argument key for a serializable List<Employee> holding the current selection. It is shown
     * when an empty search finds nobody.
     */
    private static final String PARAM_USERS = "users";

    public interface Listener {
        void onUserSelected(Employee employee);
    }

    /**
     * false: only the employees the user may act for; true: every employee.
     */
    public boolean allEmps;

    @Bind(R.id.list)
    RecyclerViewLayout mList;
    @Bind(R.id.edFilter)
    EditText edFilter;

    private List<Employee> mSelectedUsers = new ArrayList<>();
    private Listener mListener;
    private Call<EmployeesResponse> mResponseCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once. When the fragment returns from the back stack, the existing
        // view and results are reused.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.message_user_selector, null));
            ButterKnife.bind(this, mRootView);
            // A single pick needs no Done button.
            mRootView.findViewById(R.id.action1).setVisibility(View.GONE);
            List<Employee> users = getArguments() != null ? (List<Employee>) getArguments().getSerializable(PARAM_USERS) : null;
            if (users != null) {
                // A copy, because the caller clears its own list when an employee is picked.
                mSelectedUsers.addAll(users);
            }
            mList.setEmptyTextHint("");
            EmployeesAdapter adapter = new EmployeesAdapter(new ArrayList<>(mSelectedUsers));
            mList.setAdapter(adapter);
            edFilter.requestFocus();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GApp.instance.showKeyboard(edFilter);
                }
            }, 200);
            // Runs an empty-query search at once so the list fills before the user types.
            adapter.getFilter().filter("");
        }
        return mRootView;
    }

    @Override
    public void updateToolbar() {
        setCustomTitle(getString(R.string.employee_selector_title));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void onEmployeeClick(Employee employee) {
        GApp.instance.hideKeyboard(edFilter.getWindowToken());
        if (mListener != null) {
            mListener.onUserSelected(employee);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private class EmployeeViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Adapter with endless paging. While mHasMore is set, one extra trailing row is reported, and
     * the base adapter uses it to request the next page through doLoadMore.
     */
    private class EmployeesAdapter extends RecyclerViewEx.EndlessAdapter<RecyclerView.ViewHolder> implements Filterable {
        private List<Employee> mItems;

        public EmployeesAdapter(List<Employee> items) {
            mItems = items;
        }

        /**
         * An empty query lists the employees, any other text searches them. Page size is 25, as in
         * setItems and publishResults.
         */
        private Call<EmployeesResponse> createSearchItemsCall(CharSequence query, int startRow) {
            if (TextUtils.isEmpty(query)) {
                return getManager().getWebServices().employees(startRow, MAX_COUNT, 0, allEmps);
            }
            return getManager().getWebServices().employeeSearch(query.toString(), startRow, MAX_COUNT, 0, allEmps);
        }

        @Override
        public int getItemCount() {
            return mItems.size() + (mHasMore ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                return new EmployeeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.adjustment_type, null));
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        /**
         * Appends a page and skips ids already listed. Paging continues only if something new was
         * added and at least 25 rows exist.
         */
        public void setItems(List<Employee> items) {
            int cntAdded = 0;
            if (items != null && !items.isEmpty()) {
                final HashSet<Integer> hash = new HashSet<>();
                for (Employee item : mItems) {
                    hash.add(item.id);
                }
                for (Employee item : items) {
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
                mResponseCall = createSearchItemsCall(mQuery, getItemCountOriginal());
                mResponseCall.enqueue(new Callback<EmployeesResponse>() {
                    @Override
                    public void onResponse(Call<EmployeesResponse> call, final Response<EmployeesResponse> response) {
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
                    public void onFailure(Call<EmployeesResponse> call, Throwable t) {
                        // A cancelled call changes nothing. Any other failure ends paging so the
                        // trailing loading row goes away.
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

        @Override
        public int getItemCountOriginal() {
            return mItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmployeeViewHolder) {
                final Employee item = mItems.get(position);
                ((EmployeeViewHolder) holder).title.setText(Employee.getDisplayName(item));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEmployeeClick(item);
                    }
                });
            } else super.onBindViewHolder(holder, position);
        }

        private CharSequence mQuery;

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        /**
         * performFiltering runs on the Filter's worker thread, which is why the blocking execute()
         * is used there. Any failure yields an empty result rather than an error.
         */
        private Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                Call<EmployeesResponse> response = createSearchItemsCall(charSequence, 0);
                List<Employee> items = null;
                try {
                    items = response.execute().body();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                FilterResults results = new FilterResults();
                results.values = items == null ? new ArrayList<Employee>() : items;
                results.count = items == null ? 0 : items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is replaced: each new query starts from its first page.
                mItems = (List<Employee>) filterResults.values;
                // With an empty query and no results, show the current selection
                if (mItems.isEmpty() && charSequence.length() == 0) mItems.addAll(mSelectedUsers);
                mQuery = charSequence;
                // A pending page request belongs to the previous query.
                if (mResponseCall != null) {
                    mResponseCall.cancel();
                    mResponseCall = null;
                }
                mHasMore = mItems.size() >= MAX_COUNT;
                mList.startLoading(false);
                notifyDataSetChanged();
                mList.getList().getLayoutManager().scrollToPosition(0);
            }
        };
    }

    /**
     * Every edit starts a new search. Filter drops requests still waiting to run, so fast typing
     * does not queue one search per keystroke.
     */
    @OnTextChanged(R.id.edFilter)
    void onTextChanged(CharSequence text) {
        EmployeesAdapter adapter = (EmployeesAdapter) mList.getList().getAdapter();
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
