/*
 * Builds a form for creating a shift adjustment: it loads adjustment types from the web service
 * into a spinner, shows the source employee, destination, dates and comment only once a real type
 * is chosen, validates the input on save and sends the adjustment. Employee and location choices
 * come back from other fragments through listener callbacks that write into mUsers,
 * mUsersDestination and the rota, group and location fields. Network callbacks hand their results
 * to mHandler before touching views, and clean cancels both outstanding calls. A create request
 * can be resent through handleOnItemCreatedNext with confirmation data supplied by the base class.
 */
package com.obvelia.roster.adjustment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.booking.EmployeeSelectorFragment;
import com.obvelia.roster.bus.AdjustmentChangedResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.fragments.BaseFragmentConfirmData;
import com.obvelia.roster.model.Adjustment;
import com.obvelia.roster.model.AdjustmentType;
import com.obvelia.roster.model.AdjustmentTypesResponse;
import com.obvelia.roster.model.ConfirmationData;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.Location;
import com.obvelia.roster.model.Rota;
import com.obvelia.roster.model.RotaGroup;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.SpinnerView;
import com.obvelia.roster.view.UserSelectorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is responsible for creating new Adjustment itself.
 */

public class ShiftAdjustmentCreateFragment extends BaseFragmentConfirmData {
    /**
     * Placeholder first spinner entry, compared by identity to mean "no type chosen". Its name
     * comes from string resources in the static block, so GApp.instance must exist when this class
     * loads.
     */
    public static final AdjustmentType sAdjustmentTypeNone = new AdjustmentType();

    static {
        sAdjustmentTypeNone.name = GApp.instance.getString(R.string.please_select);
    }

    @Bind(R.id.userSelector) UserSelectorView mUserSelector;
    @Bind(R.id.userSelectorDestination) UserSelectorView mUserSelectorDestination;
    @Bind(R.id.destination) SpinnerView mDestination;
    @Bind(R.id.spAdjustmentTypes) SpinnerView mSpAdjustmentType;
    @Bind(R.id.edComments) BodyEditView edComments;
    @Bind(R.id.dateFrom) DateTimeView mDateFrom;
    @Bind(R.id.dateTo) DateTimeView mDateTo;
    /**
     * Kept so each call can be cancelled in clean or before it is replaced by a new request.
     */
    private Call<AdjustmentTypesResponse> mAdjustmentTypesResponseCall;
    private Call<ConfirmationData> mCreateShiftAdjustmentCall;

    /**
     * Each list holds at most one employee: the selector callbacks clear before adding, and save
     * reads index 0.
     */
    protected List<Employee> mUsers = new ArrayList<>();
    protected List<Employee> mUsersDestination = new ArrayList<>();
    private Rota mRota;
    private RotaGroup mRotaGroup;
    private Location mLocation;

    /**
     * The title stored here is read back in updateToolbar.
     */
    public static ShiftAdjustmentCreateFragment createFragment(String title) {
        ShiftAdjustmentCreateFragment fragment = new ShiftAdjustmentCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A cancelled call ends in onFailure, which returns early on isCanceled, so no result reaches
     * the views after cleanup.
     */
    @Override
    protected void clean() {
        super.clean();
        if (mAdjustmentTypesResponseCall != null) {
            mAdjustmentTypesResponseCall.cancel();
            mAdjustmentTypesResponseCall = null;
        }
        if (mCreateShiftAdjustmentCall != null) {
            mCreateShiftAdjustmentCall.cancel();
            mCreateShiftAdjustmentCall = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup and the types request run only while mRootView is null; once it is set, returning
        // to this fragment reuses the same view and keeps the values already entered.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.shift_adjustment_create, null));
            ButterKnife.bind(this, mRootView);

            // Passing null hides every optional field and resets the destination and destination
            // employee until a type is picked.
            onAdjustmentTypeSelected(null);

            // A non-zero stored employee id pre-fills the source with that user, carrying only id
            // and forename.
            if (GApp.instance.getSettings().getEmployeeId() != 0) {
                Employee employee = new Employee();
                employee.id = GApp.instance.getSettings().getEmployeeId();
                employee.forename = GApp.instance.getSettings().getUserDisplayName();
                mUsers.add(employee);
                updateUsers();
            }

            // Start at the next quarter hour, end a quarter hour later
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            int minute = calendar.get(Calendar.MINUTE);
            // Example: at 10:07, 7 % 15 is 7, so 8 minutes are added, giving 10:15 to 10:30; at
            // exactly 10:15 the remainder is 0, so a full 15 is added, giving 10:30 to 10:45.
            calendar.add(Calendar.MINUTE, 15 - minute % 15);

            Date from = calendar.getTime();
            calendar.add(Calendar.MINUTE, 15);
            Date to = calendar.getTime();

            mDateFrom.setDateTime(from);
            mDateTo.setDateTime(to);

            // Losing the selection is handled like choosing the placeholder.
            mSpAdjustmentType.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onAdjustmentTypeSelected((AdjustmentType) parent.getSelectedItem());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    onAdjustmentTypeSelected(null);
                }
            });

            this.mUserSelector.setHint(R.string.source_employee);
            // Opens the employee selector in R.id.container on the back stack; the callback only
            // changes mUsers, and the label is refreshed by updateUsers in onResume when this
            // fragment returns.
            this.mUserSelector.setListener(new UserSelectorView.Listener() {
                @Override
                public void onOpen() {
                    mUserSelector.setError(null);
                    EmployeeSelectorFragment fragment = new EmployeeSelectorFragment();
                    fragment.allEmps = false;
                    Bundle args = new Bundle();
                    // mUsers is an ArrayList, so the Serializable cast holds.
                    args.putSerializable("users", (Serializable) mUsers);
                    fragment.setListener(new EmployeeSelectorFragment.Listener() {
                        @Override
                        public void onUserSelected(Employee item) {
                            mUsers.clear();
                            mUsers.add(item);
                        }
                    });
                    fragment.setArguments(args);
                    ShiftAdjustmentCreateFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }
            });

            this.mUserSelectorDestination.setHint(R.string.destination_employee);
            this.mUserSelectorDestination.setListener(new UserSelectorView.Listener() {
                @Override
                public void onOpen() {
                    mUserSelectorDestination.setError(null);
                    EmployeeSelectorFragment fragment = new EmployeeSelectorFragment();
                    // Unlike the source selector, this one sets allEmps to true.
                    fragment.allEmps = true;
                    Bundle args = new Bundle();
                    args.putSerializable("users", (Serializable) mUsersDestination);
                    fragment.setListener(new EmployeeSelectorFragment.Listener() {
                        @Override
                        public void onUserSelected(Employee item) {
                            mUsersDestination.clear();
                            mUsersDestination.add(item);
                        }
                    });
                    fragment.setArguments(args);
                    ShiftAdjustmentCreateFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }
            });

            showProgress();
            // Drops any earlier types call so only one result can populate the spinner.
            if (mAdjustmentTypesResponseCall != null) {
                mAdjustmentTypesResponseCall.cancel();
                mAdjustmentTypesResponseCall = null;
            }
            mAdjustmentTypesResponseCall = getManager().getWebServices().adjustmentTypes();
            mAdjustmentTypesResponseCall.enqueue(new Callback<AdjustmentTypesResponse>() {
                @Override
                public void onResponse(Call<AdjustmentTypesResponse> call, final Response<AdjustmentTypesResponse> response) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed response sets the error flag, so the body is not read in
                            // that case.
                            setAdjustmentList(!response.isSuccessful(), response.message(), response.body());
                        }
                    });
                }

                @Override
                public void onFailure(Call<AdjustmentTypesResponse> call, final Throwable t) {
                    // Cancellation comes from clean, so nothing is shown for it.
                    if (call.isCanceled()) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setAdjustmentList(true, t.getLocalizedMessage(), null);
                        }
                    });
                }
            });
        }
        return mRootView;
    }

    @OnClick(R.id.destination)
    public void onDestinationClick() {
        // The wizard's result replaces all three destination fields at once; onCanceled keeps the
        // previous choice.
        DestinationWizardFragment fragment = new DestinationWizardFragment();
        fragment.setListener(new DestinationWizardFragment.Listener() {
            @Override
            public void onLocationSelected(Rota rota, RotaGroup rotaGroup, Location location) {
                mRota = rota;
                mRotaGroup = rotaGroup;
                mLocation = location;
                updateDestination();
            }

            @Override
            public void onCanceled() {
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * All optional fields are hidden first, then shown again only for a real type. byLocation
     * chooses between the location picker and the destination employee picker. Destination state
     * is cleared only when the choice is null or the placeholder.
     */
    private void onAdjustmentTypeSelected(AdjustmentType adjustmentType) {
        mSpAdjustmentType.setError(null);
        mUserSelector.setVisibility(View.GONE);
        mUserSelectorDestination.setVisibility(View.GONE);
        edComments.setVisibility(View.GONE);
        mDestination.setVisibility(View.GONE);
        mDateFrom.setVisibility(View.GONE);
        mDateTo.setVisibility(View.GONE);
        if (adjustmentType != null && adjustmentType != sAdjustmentTypeNone) {
            mUserSelector.setVisibility(View.VISIBLE);
            edComments.setVisibility(View.VISIBLE);
            if (adjustmentType.byLocation) {
                mDestination.setVisibility(View.VISIBLE);
            } else {
                mUserSelectorDestination.setVisibility(View.VISIBLE);
            }
            mDateFrom.setVisibility(View.VISIBLE);
            mDateTo.setVisibility(View.VISIBLE);
        } else {
            mRota = null;
            mRotaGroup = null;
            mLocation = null;
            updateDestination();
            mUsersDestination.clear();
            updateUsers();
        }
    }

    private void updateDestination() {
        // The most specific choice wins: location over rota group over rota; with none, the
        // "please select" text is shown.
        String text = getString(R.string.please_select);
        if (mLocation != null) {
            text = mLocation.name;
        } else if (mRotaGroup != null) {
            text = mRotaGroup.name;
        } else if (mRota != null) {
            text = mRota.name;
        }
        mDestination.setSimpleText(text);
    }

    private void setAdjustmentList(boolean error, String message, List<AdjustmentType> items) {
        hideProgress();
        // On error the message goes out on the bus and the back stack is popped, leaving the form.
        if (error) {
            GApp.instance.getBus().post(new ResultDisplayEvent(message, error));
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // The placeholder is inserted at index 0 of the response list only when types exist,
            // so an empty list gives an empty spinner.
            if (!items.isEmpty()) {
                items.add(0, sAdjustmentTypeNone);
            }
            // Dropdown rows use the adjustment_type layout's title view, while the closed spinner
            // writes into android.R.id.text1.
            SpinnerView.SpinnerArrayAdapter<AdjustmentType> adapter = new SpinnerView.SpinnerArrayAdapter<AdjustmentType>(getContext()) {
                @Override
                public void onBindDropdownItem(int position, View dropDownView) {
                    AdjustmentType item = getItem(position);
                    ((TextView) dropDownView.findViewById(R.id.title)).setText(item.name);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.adjustment_type, null);
                    }

                    onBindDropdownItem(position, convertView);
                    return convertView;
                }

                @Override
                public void onBindItem(int position, View convertView) {
                    AdjustmentType item = getItem(position);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
                }
            };
            adapter.setDropDownViewResource(R.layout.adjustment_type);
            adapter.addAll(items);
            // Width is 300 scaled by the app DPI factor, e.g. a factor of 2.0 gives 600 pixels.
            mSpAdjustmentType.getSpinner().setDropDownWidth((int) (300.f * GApp.instance.getDPI()));
            mSpAdjustmentType.getSpinner().setAdapter(adapter);
        }
    }

    @OnClick(R.id.action1)
    public void onSaveClick() {

        hideKeyboard();

        // Errors are cleared first, and each check below returns on its first failure, so at most
        // one problem is reported per tap, apart from the date-order check, which flags both date
        // fields.
        mSpAdjustmentType.setError(null);
        mUserSelector.setError(null);
        mDestination.setError(null);
        mUserSelectorDestination.setError(null);
        mDateTo.setError(null);
        mDateFrom.setError(null);

        final AdjustmentType adjustmentType = (AdjustmentType) mSpAdjustmentType.getSpinner().getSelectedItem();
        if (adjustmentType == null || adjustmentType == sAdjustmentTypeNone) {
            showError(mSpAdjustmentType, getString(R.string.adjustment_type_required));
            return;
        }

        if (mUsers.isEmpty()) {
            showError(mUserSelector, getString(R.string.source_employee_required));
            return;
        }

        final Adjustment item = new Adjustment();
        // The type id is sent as a string built from the numeric id.
        item.typeId = "" + adjustmentType.id;
        item.typeName = adjustmentType.name;
        item.sourceEmployeeId = mUsers.get(0).id;

        // By-location types need at least one of location, rota group or rota; any that are
        // missing are sent as 0.
        if (adjustmentType.byLocation) {
            if (mLocation == null && mRota == null && mRotaGroup == null) {
                showError(mDestination, getString(R.string.destination_required));
                return;
            }
            item.locationId = mLocation != null ? mLocation.id : 0;
            item.rotaGroupId = mRotaGroup != null ? mRotaGroup.id : 0;
            item.rotaId = mRota != null ? mRota.id : 0;
        } else {
            if (mUsersDestination.isEmpty()) {
                showError(mUserSelectorDestination, getString(R.string.destination_employee_required));
                return;
            }
            item.destinationEmployeeId = mUsersDestination.get(0).id;
        }

        if (mDateFrom.getDateTime() == null) {
            showError(mDateFrom, getString(R.string.start_date_required));
            return;
        }
        item.startDate = mDateFrom.getDateTime();

        if (mDateTo.getDateTime() == null) {
            showError(mDateTo, getString(R.string.end_date_required));
            return;
        }
        item.endDate = mDateTo.getDateTime();

        // Equal start and end pass; only a start strictly later than the end is rejected.
        if (item.startDate.getTime() > item.endDate.getTime()) {
            showError(mDateFrom, getString(R.string.start_date_less_end));
            showError(mDateTo, getString(R.string.start_date_less_end));
            return;
        }
        item.comment = edComments.getEditText().getText().toString().trim();

        // The first request uses start values; later attempts get their data from the base class
        // through handleOnItemCreatedNext.
        ConfirmationData data = new ConfirmationData();
        data.initWithStartValues();
        doCreateRequest(item, data);
    }

    private void doCreateRequest(final Adjustment item, final ConfirmationData data) {
        showProgress();
        // Cancels any request still in flight so only the latest one delivers a result.
        if (mCreateShiftAdjustmentCall != null) {
            mCreateShiftAdjustmentCall.cancel();
            mCreateShiftAdjustmentCall = null;
        }
        // The two confirmation flags from data travel with the adjustment in this request.
        mCreateShiftAdjustmentCall = getManager().getWebServices().createShiftAdjustment(item, data.breachConfirmationRequired, data.underlyingBookingConfirmationRequired);
        mCreateShiftAdjustmentCall.enqueue(new Callback<ConfirmationData>() {
            @Override
            public void onResponse(Call<ConfirmationData> call, final Response<ConfirmationData> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOnItemCreated(item, response);
                    }
                });
            }

            @Override
            public void onFailure(Call<ConfirmationData> call, final Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOnItemCreatedError(t);
                    }
                });
            }
        });
    }

    /**
     * The base class handles the response first; on success the locally built Adjustment, not the
     * response body, is broadcast as Inserted.
     */
    @Override
    protected void handleOnItemCreated(Object item, Response<ConfirmationData> response) {
        super.handleOnItemCreated(item, response);
        if (response.isSuccessful()) {
            GApp.instance.getBus().post(new AdjustmentChangedResponseEvent((Adjustment) item, ItemActionType.Inserted, ""));
        }
    }

    /**
     * Resends the same adjustment with the confirmation data passed in by the base class.
     */
    @Override
    protected void handleOnItemCreatedNext(Object item, Response<ConfirmationData> response, ConfirmationData data) {
        doCreateRequest((Adjustment) item, data);
    }

    /**
     * Names are joined without separators; each list holds at most one employee here.
     */
    protected void updateUsers() {
        StringBuilder builder = new StringBuilder();
        for (Employee user : mUsers) {
            builder.append(Employee.getDisplayName(user));
        }
        mUserSelector.setText(builder.toString());

        builder = new StringBuilder();
        for (Employee user : mUsersDestination) {
            builder.append(Employee.getDisplayName(user));
        }
        mUserSelectorDestination.setText(builder.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows selections made in a selector fragment while this one was replaced.
        updateUsers();
    }

    @Override
    public void updateToolbar() {
        // Uses the title stored by createFragment.
        setCustomTitle(getArguments().getString(PARAM_TITLE));
    }
}
