package com.obvelia.roster.booking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.obvelia.roster.R;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment to search bookings: employee, date range, type, code and sub-code. Search hands the
 * criteria to the Listener and closes the page.
 */
public class BookingSearchFragment extends BookingItemFragment {

    public interface Listener {
        void onSearch(BookingParameters search);
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The view is inflated only once. The fragment is reused by BookingFragment, so the
        // criteria chosen earlier stay.
        if (mRootView == null) {
            // setView also binds this fragment (the Search button).
            setView(inflater.inflate(R.layout.booking_search, null));
            mUserSelector.setHint(R.string.employee);

            // The dates start as the current month, the same range as the bookings list.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar = CalendarUtils.setStartDay(calendar);
            calendar.set(Calendar.DATE, 1);
            Date startDate = calendar.getTime();
            calendar.add(Calendar.MONTH, 1);
            calendar = CalendarUtils.setEndDay(calendar);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            mStartDate.setDateTime(startDate);
            mEndDate.setDateTime(calendar.getTime());
        }

        return mRootView;
    }

    @Override
    public void updateToolbar() {
        setCustomTitle(getString(R.string.booking_search_title));
    }

    @Override
    protected boolean isInSearch() {
        return true;
    }

    /**
     * The parameters hold the codes, which are not Serializable, so they must never be put into a
     * Bundle.
     */
    @OnClick(R.id.action1)
    public void onSearchClick() {
        mStartDate.setError(null);
        mEndDate.setError(null);
        hideKeyboard();

        Date startDate = mStartDate.getDateTime();
        Date endDate = mEndDate.getDateTime();
        if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
            showError(mStartDate, getString(R.string.start_date_less_end));
            showError(mEndDate, getString(R.string.start_date_less_end));
            return;
        }

        BookingParameters parameters = new BookingParameters();
        // A copy, so a later change of the employee here does not alter the running search.
        parameters.users = new ArrayList<>(mUsers);
        parameters.bookingStartDate = startDate;
        parameters.bookingEndDate = endDate;
        BookingItemType type = getSelectedBookingType();
        parameters.type = type != null ? type : BookingItemType.All;
        parameters.absenceCode = getSelectedAbsenceCode();
        parameters.absenceSubCode = getSelectedAbsenceSubCode();

        if (mListener != null) {
            mListener.onSearch(parameters);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
