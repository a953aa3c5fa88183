/*
 * Shows bookings as a pager with one page per day, built around the start date taken from the
 * fragment's arguments. Each page is a child BookingFragment that gets a copy of these parameters
 * limited to its own day. Selecting a page stores that day in mDate and refreshes the calendar
 * toolbar. Bus navigation events move the pager one page. The add action opens a booking form for
 * the current page's day, taking the shift times from that day's live page.
 */
package com.obvelia.roster.booking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.R;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.utils.CalendarUtils;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookingListFragment extends BaseFragment {
    @Bind(R.id.viewPager)
    ViewPager mViewPager;
    private BookingParameters parameters;
    private Date mDate;
    private CalendarToolbar mCalendarToolbar;

    /**
     * Page count; the middle page, startIndex = 5000, is the start date, so the range runs from
     * 5000 days before it to 4999 days after it.
     */
    final int max = 10000;
    final int startIndex = max / 2;

    // Each page is one day; the page at startIndex shows the start date.
    private Date getDateByPosition(int position) {
        // Uses the shared calendar field, so any earlier time set on it is overwritten. For
        // example, position 5001 gives the start date plus one day, and position 4998 gives it
        // minus two days.
        calendar.setTime(parameters.bookingStartDate);
        calendar.add(Calendar.DAY_OF_YEAR, position - startIndex);
        return calendar.getTime();
    }

    /**
     * Shared by getDateByPosition and getItem; getItem moves it again right after
     * getDateByPosition returns.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());

    @Subscribe
    public void onBookingNavigationEvent(final BookingFragment.BookingNavigationEvent event) {
        if (isCanHandleEvents()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + (event.next ? 1 : -1), true);
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, pager and adapter are built once and cached in mRootView, so the arguments are
        // read only on the first creation.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.booking_list_fragment, null));
            ButterKnife.bind(this, mRootView);

            // serializeParameters must have been called before the view is first created, or the
            // parameters are missing here.
            parameters = (BookingParameters) getArguments().getSerializable("params");

            mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    final BookingFragment fragment = new BookingFragment();
                    // The clone is shallow, so the users list and the other references are shared
                    // with the parent parameters. Each page hides its own add button; this
                    // fragment has its own add view.
                    final BookingParameters p = parameters.clone();
                    p.showAddButton = false;

                    final Date date = getDateByPosition(position);
                    calendar.setTime(date);
                    // Narrows the page's range to that one day. CalendarUtils works on the shared
                    // calendar.
                    p.bookingStartDate = CalendarUtils.setStartDay(calendar).getTime();
                    p.bookingEndDate = CalendarUtils.setEndDay(calendar).getTime();

                    fragment.serializeParameters(p);
                    return fragment;
                }

                @Override
                public int getCount() {
                    // Fixed at max, so the pager never runs out of days within its range.
                    return max;
                }
            });
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // mDate changes only here, so the toolbar shows the date of the selected page.
                    mDate = getDateByPosition(position);
                    updateToolbar();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The page-change listener is added before this call, so it is in place when the pager
            // moves to the middle page.
            mViewPager.setCurrentItem(startIndex);
        }
        return mRootView;
    }

    public void serializeParameters(BookingParameters parameters) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("params", parameters);
        this.setArguments(bundle);
    }

    @Override
    public void updateToolbar() {
        // With showHeader false, nothing is done and mCalendarToolbar stays null. Otherwise each
        // call puts a new CalendarToolbar into the action bar.
        if (parameters.showHeader) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            mCalendarToolbar = new CalendarToolbar(getContext());
            actionBar.setCustomView(mCalendarToolbar);
            updateToolbarInternal();
        }
    }

    private void updateToolbarInternal() {
        // Guards against calls made before the toolbar exists, for example when the header is
        // hidden.
        if (mCalendarToolbar != null)
            mCalendarToolbar.setDate(mDate);
    }

    @OnClick(R.id.add)
    public void addClick() {
        // If parameters is null, the create fragment is opened with no arguments at all.
        final BookingCreateFragment fragment = new BookingCreateFragment();
        final BookingParameters p;

        if (parameters != null) {
            // Only users, the dates and the shift times are carried over; the other fields keep
            // their defaults.
            p = new BookingParameters();

            final Date date = getDateByPosition(mViewPager.getCurrentItem());
            p.users = parameters.users;

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            CalendarUtils.setStartDay(calendar);

            // Takes the shift times from the live page for this day. Pages without a shiftDate are
            // skipped, and every child fragment is assumed to be a BookingFragment.
            for (Fragment childFragment : getChildFragmentManager().getFragments()) {
                final BookingFragment bf = (BookingFragment) childFragment;
                if (bf == null)
                    continue;
                if (bf.shiftDate == null)
                    continue;
                // Compares exact milliseconds, so this matches only a page whose shiftDate is the
                // start of this same day.
                if (bf.shiftDate.getTime() == calendar.getTime().getTime()) {
                    p.shiftStartTime = bf.getShiftStartTime();
                    p.shiftEndTime = bf.getShiftEndTime();
                    break;
                }
            }

            // calendar still holds the start of the day here; the end date is worked out from this
            // same calendar below.
            p.bookingStartDate = calendar.getTime();

            // When no page matched, both times become "00:00". Start is then not after end, so the
            // end date equals the start date.
            if (p.shiftStartTime == null)
                p.shiftStartTime = "00:00";
            if (p.shiftEndTime == null)
                p.shiftEndTime = "00:00";

            // Only the order of the two times matters. For example, 22:00 to 06:00 gives a start
            // after the end, so the end becomes midnight of the next day.
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            try {
                final Date start = timeFormat.parse(p.shiftStartTime);
                final Date end = timeFormat.parse(p.shiftEndTime);
                // A shift ending before it starts runs into the next day
                if (start.after(end))
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
            } catch (ParseException e) {
                // If either time cannot be parsed, the booking ends one hour after the start of
                // the day.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            p.bookingEndDate = calendar.getTime();

            fragment.serializeParameters(p);
        }
        // Replaces the container's content and adds to the back stack, so pressing back returns to
        // this list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
