/*
 * Collects a new booking from a form and sends it to the web service, reusing the pickers,
 * spinners and user list inherited from BookingItemFragment. serializeParameters stores optional
 * BookingParameters in the arguments, which onCreateView reads once while it inflates the layout
 * and sets the default dates and users. onSaveClick validates the form, builds a Booking and hands
 * it to doCreateRequest, whose Retrofit callbacks are posted to mHandler and passed to the base
 * class's result handling. handleOnItemCreatedNext resends the same booking with new confirmation
 * data, and clean cancels any pending request.
 */
package com.obvelia.roster.booking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.model.AbsenceCode;
import com.obvelia.roster.model.AbsenceSubCode;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.ConfirmationData;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.SpinnerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to create booking
 */
public class BookingCreateFragment extends BookingItemFragment {

    @Bind(R.id.edComments) BodyEditView mEdComments;
    @Bind(R.id.reqComments) BodyEditView mReqComments;

    /**
     * The create request still in flight, kept so that clean and a repeated save can cancel it;
     * null when no request is pending.
     */
    private Call<ConfirmationData> mCreateBookingCall;

    @Override
    protected void clean() {
        super.clean();
        if (mCreateBookingCall != null) {
            mCreateBookingCall.cancel();
            mCreateBookingCall = null;
        }
    }

    /**
     * Must be called before the view is created, because onCreateView reads the "params" key only
     * on its first inflation.
     */
    public void serializeParameters(BookingParameters parameters) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", parameters);
        setArguments(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Setup runs only while mRootView is null, so a later call returns the existing views with
        // their current values untouched.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.booking_create, null));
            ButterKnife.bind(this, mRootView);
            // The required comment starts hidden, and onSaveClick checks it only while it is
            // visible.
            mReqComments.setVisibility(View.GONE);
            mReqComments.setTitle("Required Comment");
            mUserSelector.setHint(R.string.employee);

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            int minutes = calendar.get(Calendar.MINUTE);
            // Rounds up to the next quarter hour: at 10:07, 7 % 15 is 7, so 8 minutes are added,
            // giving a start of 10:15 and an end of 10:30. At exactly 10:15 the increment is 15,
            // so the start moves to 10:30.
            int toIncrement = 15 - minutes % 15;
            calendar.add(Calendar.MINUTE, toIncrement);
            Date startDate = calendar.getTime();
            calendar.add(Calendar.MINUTE, 15);
            Date endDate = calendar.getTime();

            BookingParameters parameters;
            if (getArguments() != null) {
                // Yields null when the arguments hold no "params" entry, and then the computed
                // defaults stay.
                parameters = (BookingParameters) getArguments().getSerializable("params");
            }
            else {
                parameters = null;
            }
            if (parameters != null) {
                // override dates if set in the bundle
                if (parameters.bookingStartDate != null) {
                    startDate = parameters.bookingStartDate;
                    if (parameters.shiftStartTime != null) {
                        // verschiebe die startdate um die uhrzeit der shift
                        Calendar c = Calendar.getInstance(Locale.getDefault());
                        c.setTime(startDate);
                        // shiftStartTime is read as "HH:mm" and replaces only the hour and minute
                        // of the booking day. A value without a colon throws
                        // ArrayIndexOutOfBoundsException, and a part that is not a number throws
                        // NumberFormatException.
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parameters.shiftStartTime.split(":")[0]));
                        c.set(Calendar.MINUTE, Integer.parseInt(parameters.shiftStartTime.split(":")[1]));
                        startDate = c.getTime();
                    }
                }

                if (parameters.bookingEndDate != null) {
                    endDate = parameters.bookingEndDate;
                    if (parameters.shiftEndTime != null) {
                        // verschiebe die endDate um die uhrzeit der shift
                        Calendar c = Calendar.getInstance(Locale.getDefault());
                        c.setTime(endDate);
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parameters.shiftEndTime.split(":")[0]));
                        c.set(Calendar.MINUTE, Integer.parseInt(parameters.shiftEndTime.split(":")[1]));
                        endDate = c.getTime();
                    }
                }

                // Equal instants, such as both shift times at 08:00 on the same day, turn into a
                // span of one full day ending at 08:00 the next day.
                if (startDate.compareTo(endDate) == 0) {
                    // default: add endDate + 1 day, wenn die Endzeit geleich der startzeit ist
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    c.setTime(endDate);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    endDate = c.getTime();
                }

                // Users passed in replace the current selection only when the list is non-empty.
                if (parameters.users != null && parameters.users.size() > 0) {
                    mUsers = parameters.users;
                    updateUsers();
                }

            }

            mStartDate.setDateTime(startDate);
            mEndDate.setDateTime(endDate);
            // The return date defaults to the end date.
            mReturnDate.setDateTime(endDate);

        }

        return mRootView;
    }

    @Override
    public void updateToolbar() {
        setCustomTitle(getString(R.string.new_booking));
    }

    @OnClick(R.id.action1)
    public void onSaveClick() {
        // Clears the errors left by the previous attempt before validating again.
        mSpBookingTypes.setError(null);
        mSpBookingCode.setError(null);
        mSpBookingSubCode.setError(null);
        mStartDate.setError(null);
        mEndDate.setError(null);
        hideKeyboard();

        // Cancelling the earlier request means only the latest save is handled, because failures
        // of cancelled calls are dropped in onFailure.
        if (mCreateBookingCall != null) {
            mCreateBookingCall.cancel();
            mCreateBookingCall = null;
        }

        if (mUsers.isEmpty()) {
            showError(mUserSelector, getString(R.string.employee_required));
            return;
        }
        // Employee from Settings if Users set is empty
        Booking item = new Booking();
        // Only the first selected user becomes the booking's employee.
        item.employeeId = mUsers.isEmpty() ? GApp.instance.getSettings().getEmployeeId() : mUsers.get(0).id;
        item.startDate = mStartDate.getDateTime();
        item.bookingType = getSelectedBookingType();
        if (item.bookingType == null) {
            showError(mSpBookingTypes, getString(R.string.booking_type_required));
            return;
        }
        // A PH booking ends at its own start, so the ordering check below never rejects it.
        if (item.bookingType == BookingItemType.PH) {
            item.endDate = mStartDate.getDateTime();
        } else {
            item.endDate = mEndDate.getDateTime();
        }
        // Equal start and end pass; only a start strictly after the end is rejected.
        if (item.startDate.getTime() > item.endDate.getTime()) {
            showError(mStartDate, getString(R.string.start_date_less_end));
            showError(mEndDate, getString(R.string.start_date_less_end));
            return;
        }
        if (mReqComments.getVisibility() == View.VISIBLE &&
                mReqComments.getEditText().getText().toString().trim().isEmpty()) {
            showError(mReqComments, getString(R.string.RequiredCommentEmpty));
            return;
        }
        item.comment = mEdComments.getEditText().getText().toString().trim();
        // The mandatory field is sent even while its view is hidden.
        item.mandatoryField = mReqComments.getEditText().getText().toString().trim();



        // The creator is the employee id from settings, whichever user was selected for the
        // booking.
        item.createdBy = String.valueOf(GApp.instance.getSettings().getEmployeeId());
        AbsenceCode bookingCode = getSelectedAbsenceCode();
        // A code is required only while its spinner is visible; otherwise bookingCode stays unset.
        if (bookingCode != null) {
            item.bookingCode = String.valueOf(bookingCode.id);
        } else {
            if (mSpBookingCode.getVisibility() == View.VISIBLE) {
                showError(mSpBookingCode, getString(R.string.booking_code_required));
                return;
            }
        }
        AbsenceSubCode bookingSubcode = getSelectedAbsenceSubCode();
        if (bookingSubcode != null) {
            item.bookingSubCode = String.valueOf(bookingSubcode.id);
        }else {
            if (mSpBookingSubCode.getVisibility() == View.VISIBLE) {
                showError(mSpBookingSubCode, getString(R.string.booking_subcode_required));
                return;
            }
        }
        // return date
        if (mReturnDate.getVisibility() == View.VISIBLE)
            item.returnDate = mReturnDate.getDateTime();
        else
            item.returnDate = null;

        // The first attempt uses the starting confirmation flags. Later attempts come through
        // handleOnItemCreatedNext with the flags it receives.
        ConfirmationData confirmationData = new ConfirmationData();
        confirmationData.initWithStartValues();
        doCreateRequest(item, confirmationData);
    }

    private void doCreateRequest(final Booking item, ConfirmationData confirmationData) {
        showProgress();
        // Replaces any earlier call reference, so clean cancels this latest request.
        mCreateBookingCall = getManager().getWebServices().createBooking(item,
                confirmationData.breachConfirmationRequired,
                confirmationData.underlyingBookingConfirmationRequired);

        mCreateBookingCall.enqueue(new Callback<ConfirmationData>() {
            @Override
            public void onResponse(Call<ConfirmationData> call, final Response<ConfirmationData> response) {
                // The result is handled from mHandler's queue instead of directly inside the
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOnItemCreated(item, response);
                    }
                });
            }

            @Override
            public void onFailure(Call<ConfirmationData> call, final Throwable t) {
                // A cancelled call, from clean or a new save, shows no error.
                if (!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleOnItemCreatedError(t);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void handleOnItemCreatedNext(Object item, Response<ConfirmationData> response, ConfirmationData confirmationData) {
        doCreateRequest((Booking) item, confirmationData);
    }

    @Override
    protected void handleOnItemCreated(Object item, Response response) {
        // The base class handles the response first. The change event is posted only for a
        // successful HTTP response, announcing the booking as inserted with an empty message.
        super.handleOnItemCreated(item, response);
        if (response.isSuccessful())
            GApp.instance.getBus().post(new BookingChangedResponseEvent((Booking)item, ItemActionType.Inserted, ""));
    }

    @Override
    protected boolean isAutoRedirectToScaleBooing() {
        // Answers the base class's hook with true for every booking this fragment creates.
        return true;
    }

    private void setBookingTypes(List<DbBookingType> bookingTypes) {
        hideProgress();
        // The adapter always starts with the sBookingTypeNone entry. A null list leaves that entry
        // as the only choice, and progress is hidden either way.
        SpinnerView.SpinnerArrayAdapter<DbBookingType> adapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
        adapter.add(sBookingTypeNone);
        if (bookingTypes != null) {
            adapter.addAll(bookingTypes);
        }
        mSpBookingTypes.getSpinner().setAdapter(adapter);
    }

}
