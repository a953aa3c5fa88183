/*
 * Shows one leave balance as a pull-to-refresh list of text and value rows. The view is inflated,
 * bound and loaded once: onCreateView reads the LeaveBalanceParameters stored by
 * serializeParameters and calls load. load cancels any earlier request, fetches balanceinfo for
 * the parameter id, then stops the spinner and either creates the adapter or swaps its data. A
 * swipe calls load again, and clean cancels whatever request is still pending.
 */
package com.obvelia.roster.balances;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Balance;
import com.obvelia.roster.model.BalanceItem;
import com.obvelia.roster.view.RecyclerViewLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveBalanceDetailsFragment extends BaseFragment {

    @Bind(R.id.list)
    RecyclerViewLayout mList;

    @Bind(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Holds at most one request in flight; load replaces it and clean cancels it.
     */
    private Call<Balance> mBalanceCall;

    private LeaveBalanceParameters mParameters;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate, bind and load run only while mRootView is null. A view kept from an earlier call
        // is returned without binding or loading again.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.list_fragment, null));
            ButterKnife.bind(this, mRootView);

            // The id comes from the bundle written by serializeParameters, so that method must run
            // before the view is created.
            mParameters = (LeaveBalanceParameters) getArguments().getSerializable("params");

            load();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
    }

    @Override
    protected void clean() {
        super.clean();

        if (mBalanceCall != null) {
            mBalanceCall.cancel();
            mBalanceCall = null;
        }
    }

    private void load() {
        // Cancelling the older request keeps a slow earlier reply from overwriting a newer one;
        // its onFailure then sees isCanceled and posts nothing.
        if (mBalanceCall != null) {
            mBalanceCall.cancel();
            mBalanceCall = null;
        }

        mBalanceCall = getManager().getWebServices().balanceinfo(mParameters.id);

        mBalanceCall.enqueue(new Callback<Balance>() {
            @Override
            public void onResponse(final Call<Balance> call, final Response<Balance> response) {
                // The spinner and list updates go through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefresh.setRefreshing(false);
                        // An error reply has no body: its message is shown over the empty list.
                        if (!response.isSuccessful()) {
                            GApp.instance.getBus().post(new ResultDisplayEvent(new BaseResponseEvent<>(response).getError(), true));
                        }
                        // The adapter is created on the first reply and reused afterwards. On an
                        // error reply the body is null, which getItemCount counts as zero rows, so
                        // the list empties under the error message.
                        MyAdapter adapter = (MyAdapter) mList.getAdapter();
                        if (adapter == null) {
                            mList.setAdapter(new MyAdapter(response.body()));
                        } else {
                            adapter.setItems(response.body());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<Balance> call, Throwable t) {
                // Cancelled calls come from load or clean replacing them and are not reported as
                // errors.
                if (!call.isCanceled()) {
                    mSwipeRefresh.setRefreshing(false);
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                }
            }
        });
    }

    /**
     * Wraps one Balance; each row shows one BalanceItem from its balanceList, title on the left
     * view and value on the details view.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * The constructor replaces this initial value with its argument, which may be null.
         */
        private Balance mItems = new Balance();

        public MyAdapter(Balance items) {
            mItems = items;
        }

        public void setItems(Balance items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.leave_balance_item, null));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            BalanceItem item = mItems.balanceList.get(position);
            holder.text.setText(item.text);
            holder.details.setText(item.value);
        }

        @Override
        public int getItemCount() {
            // A null Balance or a null list counts as zero rows, so onBindViewHolder is never
            // called for it. For example, a balanceList of 3 items gives positions 0 to 2.
            return mItems == null || mItems.balanceList == null ? 0 : mItems.balanceList.size();
        }

    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView details;

        public MyViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.title);
            details = (TextView) itemView.findViewById(R.id.details);
        }
    }

    /**
     * Stores the parameters under "params", the key onCreateView reads; LeaveBalanceFragment's
     * pager calls this for each page before handing the fragment over.
     */
    public void serializeParameters(LeaveBalanceParameters parameters) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", parameters);
        setArguments(bundle);
    }

}
