/*
 * Runs a three-step wizard in a ViewPager that picks a rota, then a rota group, then a location.
 * mStep is the current step and the page count is always mStep + 1. The item chosen at each step
 * is kept in mTitleHash under its step index, where the page titles and the ids for later steps'
 * list fragments read it. Choices arrive as DestinationItemSelectedEvent on the bus. A location or
 * an empty list reports the result to the Listener and pops the wizard off the back stack, while
 * swiping back trims later steps.
 */
package com.obvelia.roster.adjustment;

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

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Location;
import com.obvelia.roster.model.Rota;
import com.obvelia.roster.model.RotaGroup;
import com.squareup.otto.Subscribe;

import java.util.Hashtable;

public class DestinationWizardFragment extends BaseFragment {

    @Bind(R.id.viewPager)
    ViewPager mViewPager;
    @Bind(R.id.pager_title_strip)
    PagerTitleStrip mPagerTitleStrip;

    /**
     * Maps a step index to the choice made there: 0 rota, 1 rota group, 2 location.
     */
    private Hashtable<Integer, Object> mTitleHash = new Hashtable<>();
    /**
     * Current step, from 0 to 2.
     */
    private int mStep;
    private Listener mListener;

    public DestinationWizardFragment() {
    }

    private int getEmployeeId() {
        return GApp.instance.getSettings().getEmployeeId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance; later calls return the kept root view.
        if (mRootView == null) {
            mTitleHash.put(0, getString(R.string.rota));
            setView(inflater.inflate(R.layout.tabs_fragment_wizard, null));
            ButterKnife.bind(this, mRootView);
            mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes the pager drop a page whose step was left. After swiping
                    // back to step 0, the group page is removed rather than kept with an old rota
                    // id.
                    if (object instanceof RotaGroupListFragment) {
                        return mStep >= 1 ? super.getItemPosition(object) : POSITION_NONE;
                    }
                    if (object instanceof LocationListFragment) {
                        return mStep >= 2 ? super.getItemPosition(object) : POSITION_NONE;
                    }
                    return super.getItemPosition(object);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    String title;
                    Object o = mTitleHash.get(position);
                    // A passed step shows its choice's name and the current step shows its generic
                    // label. With mStep 2, pages 0 and 1 show the chosen rota and group, and page
                    // 2 shows the location label.
                    if (o != null && position < mStep) {
                        if (o instanceof Rota)
                            title = ((Rota) o).name;
                        else if (o instanceof RotaGroup)
                            title = ((RotaGroup) o).name;
                        else
                            title = o.toString();
                    } else {
                        switch (position) {
                            case 0:
                                title = getString(R.string.rota);
                                break;
                            case 1:
                                title = getString(R.string.rota_group);
                                break;
                            case 2:
                                title = getString(R.string.location);
                                break;
                            default:
                                title = "";
                                break;
                        }
                    }
                    return title;
                }

                @Override
                public int getCount() {
                    return mStep + 1;
                }

                @Override
                public Fragment getItem(int position) {
                    // Each list fragment is built from the choices stored for earlier steps: page
                    // 1 needs key 0, and page 2 needs keys 0 and 1.
                    DestinationBaseFragment fragment = null;
                    switch (position) {
                        case 0: {
                            RotaListFragment rotaListFragment = new RotaListFragment();
                            rotaListFragment.serializeParameters(getEmployeeId());
                            fragment = rotaListFragment;
                        }
                        break;
                        case 1: {
                            RotaGroupListFragment rotaGroupListFragment = new RotaGroupListFragment();
                            rotaGroupListFragment.serializeParameters(getEmployeeId(), getRota().id);
                            fragment = rotaGroupListFragment;
                        }
                        break;
                        case 2: {
                            LocationListFragment locationListFragment = new LocationListFragment();
                            locationListFragment.serializeParameters(getEmployeeId(), getRota().id, getRotaGroup().id);
                            fragment = locationListFragment;
                        }
                        break;
                    }
                    return fragment;
                }
            });
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping back lowers mStep, which shrinks the count and removes later pages.
                    // Their stored choices are dropped, so an empty step cannot end the wizard
                    // with a choice made for another rota.
                    if (mStep != position) {
                        // For example, going from step 2 back to page 0 removes keys 1 and 2 and
                        // sets mStep to 0, leaving one page.
                        for (int step = position + 1; step <= mStep; step++)
                            mTitleHash.remove(step);
                        mStep = position;
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Runs on every call, including when the kept view is returned.
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return mRootView;
    }

    @Override
    public boolean onBackPressed() {
        // The listener hears of the cancel before the base class handles back.
        if (mListener != null)
            mListener.onCanceled();

        return super.onBackPressed();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private Rota getRota() {
        return (Rota) mTitleHash.get(0);
    }

    private RotaGroup getRotaGroup() {
        return (RotaGroup) mTitleHash.get(1);
    }

    @Subscribe
    public void onDestinationItemSelected(DestinationItemSelectedEvent event) {
        if (!isCanHandleEvents())
            return;

        // A null item comes from an empty list and ends the wizard early with what earlier steps
        // stored. An empty group list reached from step 0 gives the chosen rota, a null group and
        // a null location.
        if (event.item == null) {
            if (mListener != null)
                mListener.onLocationSelected(getRota(), getRotaGroup(), (Location) event.item);
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // The choice is stored before advancing, so the next page can read its id.
            mTitleHash.put(mStep, event.item);
            // Step 2 is the last: a location ends the wizard with all three choices.
            if (mStep >= 2) {
                if (mListener != null)
                    mListener.onLocationSelected(getRota(), getRotaGroup(), (Location) event.item);
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                // Otherwise one page is added and the pager scrolls to it. Picking a rota at step
                // 0 sets mStep to 1 and opens the group list for that rota.
                mStep++;
                mViewPager.getAdapter().notifyDataSetChanged();
                mViewPager.setCurrentItem(mStep, true);
            }
        }
    }

    /**
     * Receives the outcome: onLocationSelected when the wizard ends, onCanceled on back.
     */
    public interface Listener {
        void onLocationSelected(Rota rota, RotaGroup rotaGroup, Location location);

        void onCanceled();
    }
}
