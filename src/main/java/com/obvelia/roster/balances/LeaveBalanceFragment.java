/*
 * Shows leave balance categories as swipeable tabs, one LeaveBalanceDetailsFragment per menu item.
 * createFragment stores the title that updateToolbar later shows. onCreateView builds the pager
 * once, with an adapter that reads mItems on every call. Each onResume requests balancesmenu
 * again, replaces mItems on success, hides the progress view and notifies the adapter. clean
 * cancels the pending request.
 */
package com.obvelia.roster.balances;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.R;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.BalancesMenuResponse;
import com.obvelia.roster.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveBalanceFragment extends BaseFragment {

    @Bind(R.id.viewPager)
    ViewPager mViewPager;

    @Bind(R.id.progressSmall)
    View mProgressSmall;

    @Bind(R.id.pager_title_strip)
    PagerTitleStrip mPagerTitleStrip;

    /**
     * Empty until the menu loads, so the pager starts with no pages. The adapter reads this field
     * on each call, so assigning a new list and then notifying is enough to refresh it.
     */
    private List<MenuItem> mItems = new ArrayList<>();

    private Call<BalancesMenuResponse> mBalancesMenuResponseCall;

    /**
     * The title is kept in the arguments so that updateToolbar can read it back.
     */
    public static LeaveBalanceFragment createFragment(String title) {
        LeaveBalanceFragment fragment = new LeaveBalanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager and its adapter are set up only once, while mRootView is null. A kept view reuses
        // them.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.tabs_fragment, null));
            ButterKnife.bind(this, mRootView);

            // init pager
            mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public CharSequence getPageTitle(int position) {
                    // For example, "Annual leave" becomes the tab title "ANNUAL LEAVE".
                    return mItems.get(position).displayName.toUpperCase();
                }

                @Override
                public int getCount() {
                    return mItems.size();
                }

                @Override
                public Fragment getItem(int position) {
                    // Each page gets a new detail fragment whose arguments carry that menu item's
                    // id, which its onCreateView reads to load the balance.
                    LeaveBalanceDetailsFragment fragment = new LeaveBalanceDetailsFragment();

                    LeaveBalanceParameters parameters = new LeaveBalanceParameters();
                    parameters.id = mItems.get(position).id;
                    fragment.serializeParameters(parameters);

                    return fragment;
                }
            });
        }

        // Runs on every onCreateView, including when a kept view is returned.
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return mRootView;
    }

    @Override
    protected void clean() {
        super.clean();
        if (mBalancesMenuResponseCall != null) {
            mBalancesMenuResponseCall.cancel();
            mBalancesMenuResponseCall = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is fetched again on every resume; any earlier request is cancelled first so
        // only the latest reply updates the pager.
        if (mBalancesMenuResponseCall != null) {
            mBalancesMenuResponseCall.cancel();
            mBalancesMenuResponseCall = null;
        }

        mBalancesMenuResponseCall = getManager().getWebServices().balancesmenu();

        mBalancesMenuResponseCall.enqueue(new Callback<BalancesMenuResponse>() {
            @Override
            public void onResponse(Call<BalancesMenuResponse> call, final Response<BalancesMenuResponse> response) {
                final BaseResponseEvent<BalancesMenuResponse> event = new BaseResponseEvent<>(response);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressSmall.setVisibility(View.GONE);

                        displayOnError(event);

                        if (event.isSuccess()) {
                            // On an error reply mItems keeps its previous list. A null result
                            // becomes an empty list, so getCount returns 0.
                            mItems = event.getResult() == null ? new ArrayList<MenuItem>() : event.getResult();
                        }

                        // Notifies in both the success and error cases, so the pager always
                        // matches the current mItems.
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Call<BalancesMenuResponse> call, final Throwable exc) {
                // Cancelled calls come from a later onResume or from clean, so nothing is shown
                // for them.
                if (!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressSmall.setVisibility(View.GONE);

                            // The failure message is wrapped in an event so it takes the same
                            // display path as an error reply.
                            displayOnError(new BaseResponseEvent<BalancesMenuResponse>(exc.getLocalizedMessage()));
                        }
                    });
                }
            }
        });

    }

    @Override
    public void updateToolbar() {
        setCustomTitle(getArguments().getString(PARAM_TITLE));
    }

}
