/*
 * Base for list screens: a shared layout holding a RecyclerViewLayout inside a SwipeRefreshLayout
 * is inflated once, then load runs on first creation and on each pull-to-refresh. Subclasses
 * override load and call disableRefreshing to stop the spinner.
 */
package com.obvelia.roster.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvelia.roster.R;
import com.obvelia.roster.view.RecyclerViewLayout;

public abstract class BaseListFragment extends BaseFragment {
    protected RecyclerViewLayout mList;
    protected SwipeRefreshLayout mSwipeRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView outlives view recreation, so a returning fragment reuses its view and does not
        // load again.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.list_fragment, null));
            mList = (RecyclerViewLayout) mRootView.findViewById(R.id.list);
            mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefresh);
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Sets the spinner explicitly so it stays on until disableRefreshing is
                    // called.
                    mSwipeRefresh.setRefreshing(true);
                    load();
                }
            });
            load();
        }

        return mRootView;
    }

    protected void load() {

    }

    protected void disableRefreshing() {
        mSwipeRefresh.setRefreshing(false);
    }
}
