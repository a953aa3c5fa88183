/*
 * Shows a form for booking scale leave for one employee, in one of two modes chosen by that
 * employee's annualised-hours flag. Annualised mode takes a start and an end date-time. The other
 * mode takes a scale block with up to three start dates, and a block count of zero also needs a
 * shift count and a scale type. Building the view or choosing an employee runs updateUsers, which
 * sets the mode and calls setupDateFields; in block mode that fetches scale types and then scale
 * blocks. Saving builds a Booking and sends it with confirmation flags, and network callbacks post
 * their view work to mHandler.
 */
package com.obvelia.roster.booking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.ConfirmationData;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.ScaleBlockItem;
import com.obvelia.roster.model.ScaleBlockItemResponse;
import com.obvelia.roster.model.ScaleType;
import com.obvelia.roster.model.ScaleTypeResponse;
import com.obvelia.roster.utils.CalendarUtils;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.SpinnerView;
import com.obvelia.roster.view.UserSelectorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScaleBookingCreateFragment extends BookingItemFragment
{
    @Bind(R.id.spBlock)
    SpinnerView mSpBlock;
    @Bind(R.id.spOtherCount)
    SpinnerView mSpOtherCount;
    @Bind(R.id.spOtherScaleBlock)
    SpinnerView mSpOtherScaleBlock;
    @Bind(R.id.otherData)
    View otherData;
    @Bind(R.id.startDate)
    DateTimeView mStartDate;
    @Bind(R.id.startDate2)
    DateTimeView mStartDate2;
    @Bind(R.id.startDate3)
    DateTimeView mStartDate3;
    @Bind(R.id.edComments)
    BodyEditView edComments;

    /**
     * Opens the employee picker through its listener and shows the chosen names.
     */
    protected UserSelectorView mUserSelector;
    /**
     * Holds at most one employee in practice; the first entry supplies the employee id used for
     * every request.
     */
    protected List<Employee> mUsers = new ArrayList<>();
    /**
     * Kept so that a newer load or clean() can cancel a scale block request that is still in
     * flight.
     */
    private Call<ScaleBlockItemResponse> mScaleBlockItemResponseCall;
    /**
     * Chooses between the annualised date-time form and the scale block form, both on screen and
     * in the booking that is sent.
     */
    private boolean isAnnualisedHours = false;
    private Call<ScaleTypeResponse> mScaleTypeResponseCall;
    /**
     * Replaced in onCreateView by the object stored under "params", so this default only holds
     * before the view is built.
     */
    private BookingParameters parameters = new BookingParameters();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // mRootView survives when the fragment comes back from the back stack, so the setup below
        // runs once and returns from the employee picker do not rebuild the form.
        if (mRootView == null)
        {
            setViewScale(inflater.inflate(R.layout.scale_booking_create, null));
            ButterKnife.bind(this, mRootView);
            // Reads the object that serializeParameters stored under the same "params" key.
            parameters = (BookingParameters) getArguments().getSerializable("params");

            mUserSelector = (UserSelectorView) mRootView.findViewById(R.id.userSelector);
            mUserSelector.setHint(R.string.employee);

            // This is the same list object as parameters.users, so the add below and the later
            // clear and add in onContactsClick also change it.
            mUsers = parameters.users;
            if (mUsers.size() == 0)
            {
                // With no employees passed in, the signed-in employee is the default, unless the
                // settings hold an employee id of 0. In that case the list stays empty and
                // onSaveClick will report that an employee is required.
                if (GApp.instance.getSettings().getEmployeeId() != 0)
                {
                    Employee user = new Employee();
                    user.id = GApp.instance.getSettings().getEmployeeId();
                    user.forename = GApp.instance.getSettings().getUserDisplayName();
                    user.isAnnualisedHours = GApp.instance.getSettings().getEmployeeIsAnnualisedHours();
                    isAnnualisedHours = GApp.instance.getSettings().getEmployeeIsAnnualisedHours();
                    mUsers.add(user);
                }
            }
            else
            {
                // A null flag on the first employee counts as false, so that employee gets the
                // scale block form.
                if (mUsers.get(0).isAnnualisedHours != null)
                {
                    isAnnualisedHours = mUsers.get(0).isAnnualisedHours;
                }
                else
                {
                    isAnnualisedHours = false;
                }
            }

            mUserSelector.setListener(new UserSelectorView.Listener()
            {
                @Override
                public void onOpen()
                {
                    onContactsClick();
                }
            });
            updateUsers();
        }

        return mRootView;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads these
     * arguments.
     */
    public void serializeParameters(BookingParameters parameters)
    {
        Bundle args = new Bundle();
        args.putSerializable("params", parameters);
        setArguments(args);
    }

    @Override
    protected void clean()
    {
        super.clean();
        // A cancelled call ends in onFailure with isCanceled() true, and both failure callbacks
        // return without showing anything in that case. Nulling the fields keeps a later cancel
        // from acting on a finished call.
        if(mScaleBlockItemResponseCall!=null)
        {
            mScaleBlockItemResponseCall.cancel();
            mScaleBlockItemResponseCall = null;
        }
        if(mScaleTypeResponseCall!=null)
        {
            mScaleTypeResponseCall.cancel();
            mScaleTypeResponseCall = null;
        }
    }

    @Override
    protected void updateUsers()
    {
        StringBuilder names = new StringBuilder();
        // The flag is overwritten on each pass, so the last employee decides the mode. An empty
        // list leaves the flag as it was, and the text shown is empty.
        for (Employee user : mUsers)
        {
            names.append(Employee.getDisplayName(user));
            if (user.isAnnualisedHours != null)
            {
                isAnnualisedHours = user.isAnnualisedHours;
            }
            else
            {
                isAnnualisedHours = false;
            }
        }

        mUserSelector.setText(names.toString());
        // Reapplies the layout for the current mode. In block mode this also starts the scale type
        // and scale block requests for the current employee.
        setupDateFields();
    }

    private void loadScaleBlocks()
    {
        // Scale blocks are requested for the current calendar year only, taken from the device
        // clock when the call is made.
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // A pending request for an earlier employee is cancelled so that its reply cannot fill the
        // spinner after the newer one.
        if(mScaleBlockItemResponseCall!=null)
        {
            mScaleBlockItemResponseCall.cancel();
            mScaleBlockItemResponseCall = null;
        }
        mScaleBlockItemResponseCall = getManager().getWebServices().scaleBlocks(
                calendar.get(Calendar.YEAR),
                mUsers.isEmpty() ? GApp.instance.getSettings().getEmployeeId() : mUsers.get(0).id);

        mScaleBlockItemResponseCall.enqueue(new Callback<ScaleBlockItemResponse>()
        {
            @Override
            public void onResponse(final Call<ScaleBlockItemResponse> call, final Response<ScaleBlockItemResponse> response)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null body still installs an empty adapter, so the block spinner never
                        // keeps blocks that belonged to an earlier employee.
                        SpinnerView.SpinnerArrayAdapter<ScaleBlockItem> adapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
                        List<ScaleBlockItem> list = response.body();
                        if (list != null)
                        {
                            adapter.addAll(list);
                        }
                        mSpBlock.getSpinner().setAdapter(adapter);
                    }
                });
            }

            @Override
            public void onFailure(Call<ScaleBlockItemResponse> call, Throwable t)
            {
                if(!call.isCanceled())
                {
                    // The error text is published on the app bus, and subscribers to
                    // ResultDisplayEvent display it; the spinner is left unchanged.
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                }
            }
        });
    }

    @OnClick(R.id.action1)
    public void onSaveClick()
    {
        hideKeyboard();

        final Booking item = new Booking();

        item.bookingType = BookingItemType.ScaleLeave;
        // createdBy is always the signed-in employee, even when the booking is made for someone
        // else.
        item.createdBy = String.valueOf(GApp.instance.getSettings().getEmployeeId());

        // Checked before any other field is read, so a save with no employee only marks the
        // selector with an error and sends nothing.
        if (mUsers.isEmpty())
        {
            showError(mUserSelector, getString(R.string.employee_required));
            return;
        }

        item.employeeId = mUsers.isEmpty() ? GApp.instance.getSettings().getEmployeeId() : mUsers.get(0).id;
        item.isAnnualisedHours = isAnnualisedHours;

        // In annualised mode the first two date views hold the start and end date-times. No block,
        // shift count or scale type is sent.
        if (isAnnualisedHours)
        {
            item.startDate = mStartDate.getDateTime();
            item.endDate = mStartDate2.getDateTime();
            item.comment = edComments.getEditText().getText().toString().trim();
        }
        else
        {
            ScaleBlockItem scaleBlockItem = (ScaleBlockItem) mSpBlock.getSpinner().getSelectedItem();
            // If no blocks have loaded yet, the save does nothing and shows no message.
            if (scaleBlockItem == null)
            {
                return;
            }
            item.scaleBlockId = scaleBlockItem.id;

            item.startDate = mStartDate.getDateTime();
            // The block count decides how many start dates are sent. For example, a block with
            // blockCount 2 sends startDate and startDate2, and one with blockCount 3 also sends
            // startDate3. These match the views that the spinner listener in setupDateFields makes
            // visible.
            if (scaleBlockItem.blockCount > 1)
                item.startDate2 = mStartDate2.getDateTime();
            if (scaleBlockItem.blockCount > 2)
                item.startDate3 = mStartDate3.getDateTime();
            item.comment = edComments.getEditText().getText().toString().trim();
            // if other is selected
            if (scaleBlockItem.blockCount == 0)
            {
                // The count spinner's adapter holds the Integers 1 to 20, built in
                // setupDateFields.
                item.shiftCount = (Integer) mSpOtherCount.getSpinner().getSelectedItem();
                ScaleType scaleType = (ScaleType) mSpOtherScaleBlock.getSpinner().getSelectedItem();
                // With no scale type loaded nothing is sent, as with no block above.
                if (scaleType == null)
                {
                    return;
                }
                item.scaleTypeId = scaleType.id;
            }
        }
        // A fresh ConfirmationData supplies the starting confirmation flags for the first create
        // attempt.
        final ConfirmationData state = new ConfirmationData();
        state.initWithStartValues();
        doCreateRequest(item, state);
    }
    
    private void onContactsClick()
    {
        // Clears the error that onSaveClick may have set for a missing employee.
        mUserSelector.setError(null);

        EmployeeSelectorFragment fragment = new EmployeeSelectorFragment();

        Bundle args = new Bundle();
        // The current list is passed in so that the picker can start from the employee already
        // chosen.
        args.putSerializable("users", (Serializable) mUsers);
        fragment.setListener(new EmployeeSelectorFragment.Listener()
        {
            @Override
            public void onUserSelected(Employee user)
            {
                // Keeps the single-employee rule by replacing the list instead of adding to it.
                // updateUsers then switches the mode for the new employee. In block mode, the
                // scale block load here can later be cancelled and repeated by the load that
                // follows the scale type reply.
                mUsers.clear();
                mUsers.add(user);
                updateUsers();
                loadScaleBlocks();
            }
        });
        fragment.setArguments(args);
        // The picker replaces this fragment in R.id.container and is put on the back stack, so
        // going back returns to this form with its root view kept.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Also used by handleOnItemCreatedNext, which resubmits the same booking with the confirmation
     * state it receives, so a booking can go through this method more than once.
     */
    private void doCreateRequest(final Booking item, final ConfirmationData state)
    {
        showProgress();

        getManager().getWebServices().createScaleBooking(item,
                state.breachConfirmationRequired,
                state.underlyingBookingConfirmationRequired)
                .enqueue(new Callback<ConfirmationData>()
                {
                    @Override
                    public void onResponse(final Call<ConfirmationData> call, final Response<ConfirmationData> response)
                    {
                        // Any response, including an unsuccessful HTTP status, goes to
                        // handleOnItemCreated on the handler's thread. That method decides what to
                        // show and whether to report the insert.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                handleOnItemCreated(item, response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ConfirmationData> call, final Throwable t)
                    {
                        // A cancelled create request neither hides progress nor reports an error
                        // from here.
                        if(!call.isCanceled())
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    handleOnItemCreatedError(t);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    protected void setupDateFields()
    {
        // The start date comes from the parameters when given; otherwise it is today adjusted by
        // CalendarUtils.setStartDay.
        if(parameters!=null && parameters.bookingStartDate!=null)
        {
            mStartDate.setDateTime(parameters.bookingStartDate);
        }
        else
        {
            final Calendar startOfToday = Calendar.getInstance(Locale.getDefault());
            CalendarUtils.setStartDay(startOfToday);
            mStartDate.setDateTime(startOfToday.getTime());
        }
        if(parameters!=null && parameters.bookingEndDate!=null)
        {
            mStartDate2.setDateTime(parameters.bookingEndDate);
        }
        else
        {
            // The default end is the next quarter hour strictly after now, plus 15 minutes. For
            // example, at 10:07 the minute step adds 15 - 7 = 8, giving 10:15, and the next step
            // gives 10:30. At exactly 10:15, 15 % 15 is 0, so the first step adds a full 15
            // minutes, giving 10:30, and the end becomes 10:45.
            final Calendar defaultEnd = Calendar.getInstance(Locale.getDefault());
            defaultEnd.set(Calendar.SECOND, 0);
            defaultEnd.set(Calendar.MILLISECOND, 0);
            int minutes = defaultEnd.get(Calendar.MINUTE);
            defaultEnd.add(Calendar.MINUTE, (15 - minutes % 15));
            defaultEnd.add(Calendar.MINUTE, 15);
            mStartDate2.setDateTime(defaultEnd.getTime());
        }

        // Annualised mode shows only the start and end date-times, both with time, plus the
        // comment box. The block spinner and the "other" fields are hidden.
        if(isAnnualisedHours)
        {
            mStartDate.setTitle(getResources().getString(R.string.start_date));
            mStartDate.showTime(true);
            mStartDate2.setTitle(getResources().getString(R.string.end_date));
            mStartDate2.showTime(true);
            mStartDate3.setTitle(getResources().getString(R.string.start_date) + " (3)");
            mStartDate3.showTime(false);

            otherData.setVisibility(View.GONE);
            mSpBlock.setVisibility(View.GONE);
            mStartDate.setVisibility(View.VISIBLE);
            mStartDate2.setVisibility(View.VISIBLE);
            mStartDate3.setVisibility(View.GONE);
            edComments.setVisibility(View.VISIBLE);
        }
        else
        {
            // The second and third dates start hidden. The block spinner's listener shows them
            // only when the selected block needs them.
            mStartDate2.setVisibility(View.GONE);
            mStartDate3.setVisibility(View.GONE);

            mSpBlock.setVisibility(View.VISIBLE);
            mStartDate.setVisibility(View.VISIBLE);
            mStartDate.setTitle(getResources().getString(R.string.start_date));
            mStartDate.showTime(false);
            mStartDate2.setTitle(getResources().getString(R.string.start_date) + " (2)");
            mStartDate2.showTime(false);
            mStartDate3.setTitle(getResources().getString(R.string.start_date) + " (3)");
            mStartDate3.showTime(false);

            // Offers shift counts 1 to 20 for the "other" block, which onSaveClick reads back as
            // an Integer.
            List<Integer> shiftCounts = new ArrayList<>(20);
            for (int i = 1; i <= 20; i++)
            {
                shiftCounts.add(i);
            }

            SpinnerView.SpinnerArrayAdapter<Integer> shiftCountAdapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
            shiftCountAdapter.addAll(shiftCounts);
            mSpOtherCount.getSpinner().setAdapter(shiftCountAdapter);

            // Every call sets a fresh listener on the block spinner, so only the latest one is
            // active. It reads the block count of the selected item: 0 shows otherData, more than
            // 1 shows the second date, and more than 2 shows the third. For example, a block count
            // of 2 shows the first and second dates only.
            mSpBlock.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    ScaleBlockItem selected = (ScaleBlockItem) parent.getSelectedItem();
                    otherData.setVisibility(selected.blockCount == 0 ? View.VISIBLE : View.GONE);
                    mStartDate2.setVisibility(selected.blockCount > 1 ? View.VISIBLE : View.GONE);
                    mStartDate3.setVisibility(selected.blockCount > 2 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            // Progress stays up until the scale type request either answers or fails without being
            // cancelled.
            showProgress();

            if(mScaleTypeResponseCall!=null)
            {
                mScaleTypeResponseCall.cancel();
                mScaleTypeResponseCall = null;
            }
            mScaleTypeResponseCall = getManager().getWebServices().scaleTypes(
                    mUsers.isEmpty() ? GApp.instance.getSettings().getEmployeeId() : mUsers.get(0).id);

            mScaleTypeResponseCall.enqueue(new Callback<ScaleTypeResponse>()
            {
                @Override
                public void onResponse(Call<ScaleTypeResponse> call, final Response<ScaleTypeResponse> response)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The start date and comment views are made visible only when at least
                            // one scale type is returned. An empty or null body still installs an
                            // empty adapter.
                            hideProgress();
                            SpinnerView.SpinnerArrayAdapter<ScaleType> scaleTypeAdapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
                            if(response.body()!=null) {
                                scaleTypeAdapter.addAll(response.body());
                                if(!response.body().isEmpty())
                                {
                                    mStartDate.setVisibility(View.VISIBLE);
                                    edComments.setVisibility(View.VISIBLE);
                                }
                            }
                            mSpOtherScaleBlock.getSpinner().setAdapter(scaleTypeAdapter);
                            // Scale blocks are loaded only after the scale types have arrived.
                            // After a failed scale type request, the block spinner is not
                            // refreshed by this path.
                            loadScaleBlocks();
                        }
                    });
                }

                @Override
                public void onFailure(Call<ScaleTypeResponse> call, Throwable t)
                {
                    if(!call.isCanceled())
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgress();
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    protected void handleOnItemCreatedNext(Object item, Response<ConfirmationData> response, ConfirmationData state)
    {
        // Resends the same Booking with the confirmation state it is given, reusing the progress
        // and response handling in doCreateRequest.
        doCreateRequest((Booking)item, state);
    }

    @Override
    public void updateToolbar()
    {
        setCustomTitle(getString(R.string.scale_leave));
    }

    @Override
    protected void handleOnItemCreated(Object item, Response<ConfirmationData> response)
    {
        // The base class handles the response first. An ItemActionType.Inserted event is posted
        // only when the HTTP status is successful.
        super.handleOnItemCreated(item, response);

        if(response.isSuccessful())
        {
            GApp.instance.getBus().post(new BookingChangedResponseEvent((Booking) item, ItemActionType.Inserted, ""));
        }
    }

    /**
     * Stores the inflated layout as mRootView. A view with a click listener becomes clickable and
     * consumes its touches, so taps on empty parts of the form are not passed to views underneath
     * it in the container.
     */
    protected void setViewScale(View view) {
        mRootView = view;
        if (mRootView != null) {
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
