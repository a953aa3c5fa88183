/*
 * Drives a booking form in which the chosen booking type decides which inputs are shown and which
 * absence codes and subcodes are fetched. setView fills the type spinner from two sources: the
 * active types already stored in the DbBookingType table, loaded on the thread pool, and the
 * bookingTypes web reply, which first rewrites that table. Whichever of the two finishes later
 * sets the adapter. Choosing a type does one of three things: it posts a scale booking event,
 * switches the form to a single PH date, or requests codes whose reply setCodes puts into the code
 * and subcode spinners. The protected pending selections are restored by text match whenever the
 * lists are rebuilt, until the user touches a spinner.
 */
package com.obvelia.roster.booking;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.ScaleBookingCreateEvent;
import com.obvelia.roster.calendar.DateTimeView;
import com.obvelia.roster.fragments.BaseFragmentConfirmData;
import com.obvelia.roster.model.AbsenceCode;
import com.obvelia.roster.model.AbsenceSubCode;
import com.obvelia.roster.model.BookingCodesResponse;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.BookingType;
import com.obvelia.roster.model.BookingTypeResponse;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.utils.ThreadPool;
import com.obvelia.roster.view.BodyEditView;
import com.obvelia.roster.view.SpinnerView;
import com.obvelia.roster.view.UserSelectorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses change its behaviour through isInSearch, isAutoRedirectToScaleBooing,
 * mBookingTypeCount and the protected pending selection fields.
 */
public class BookingItemFragment extends BaseFragmentConfirmData {

    /**
     * Both calls are kept so that clean, or a newer request of the same kind, can cancel the one
     * still in flight.
     */
    private Call<BookingCodesResponse> mBookingCodesCall;
    private Call<BookingTypeResponse> mBookingTypeResponseCall;
    protected BodyEditView mReqComments;
    protected UserSelectorView mUserSelector;
    protected DateTimeView mStartDate;
    protected DateTimeView mEndDate;
    protected DateTimeView mReturnDate;
    protected SpinnerView mSpBookingTypes;
    protected SpinnerView mSpBookingCode;
    protected SpinnerView mSpBookingSubCode;


    /**
     * Starts with the signed-in employee when the settings hold a non-zero id. The selector
     * replaces it with exactly one employee, and the scale event is handed this same list object.
     */
    protected List<Employee> mUsers = new ArrayList<>();
    /**
     * Holds the codes behind the code spinner without its placeholder, so spinner position p maps
     * to index p - 1.
     */
    protected List<AbsenceCode> mCodeList = new ArrayList<>();

    private boolean reloadSpinner = true;
    /**
     * Number of early type selection events to ignore. At 0, as set here, no event is ignored.
     */
    protected int mBookingTypeCount = 0;
    private int mBookingTypeInitializedCount = 0;

    /**
     * The placeholders are checked by identity (==) in the getSelected methods, so only these
     * exact instances count as nothing selected.
     */
    protected final DbBookingType sBookingTypeNone;
    protected final AbsenceCode sAbsenceCodeNone;
    protected final AbsenceSubCode sAbsenceSubCodeNone;

    /**
     * Pending selections that the listeners and setCodes restore by matching toString text.
     * Touching a spinner sets them back to null.
     */
    protected DbBookingType DbBookingSelected;
    protected AbsenceSubCode aSCSelected;
    protected AbsenceCode aCSelected;

    /**
     * Reads its strings through GApp.instance, so the application instance must exist before the
     * fragment is constructed.
     */
    public BookingItemFragment() {


        sBookingTypeNone = new DbBookingType();
        // The type placeholder carries the All id, so the type listener handles it like any other
        // type with that id instead of skipping it.
        sBookingTypeNone.bookingTypeId = BookingItemType.All.getValue();
        final String pleaseSelect = GApp.instance.getResources().getString(R.string.please_select);
        sBookingTypeNone.menuName = pleaseSelect;
        sBookingTypeNone.displayName = pleaseSelect;

        sAbsenceCodeNone = new AbsenceCode();
        sAbsenceCodeNone.name  =  GApp.instance.getResources().getString(R.string.please_select);
        sAbsenceSubCodeNone = new AbsenceSubCode();
        sAbsenceSubCodeNone.name = GApp.instance.getResources().getString(R.string.please_select);

        DbBookingSelected = null;
        aSCSelected = null;
        aCSelected = null;
    }

    @Override
    protected void clean() {
        super.clean();

        if (mBookingCodesCall != null) {
            mBookingCodesCall.cancel();
            mBookingCodesCall = null;
        }
        if (mBookingTypeResponseCall != null) {
            mBookingTypeResponseCall.cancel();
            mBookingTypeResponseCall = null;
        }
    }

    @Override
    protected void setView(View view) {

        super.setView(view);
        ButterKnife.bind(this, mRootView);

        // An employee id of zero means there is no user to preselect, and mUsers stays empty.
        if (GApp.instance.getSettings().getEmployeeId() != 0) {
            Employee employee = new Employee();
            employee.id = GApp.instance.getSettings().getEmployeeId();
            employee.forename = GApp.instance.getSettings().getUserDisplayName();
            employee.isAnnualisedHours = GApp.instance.getSettings().getEmployeeIsAnnualisedHours();
            mUsers.add(employee);
        }


        // Cancels a request left over from an earlier setView before the field is overwritten.
        if (mBookingTypeResponseCall != null) {
            mBookingTypeResponseCall.cancel();
        }

        // The flag passed is the inverse of isInSearch, so search subclasses make the other kind
        // of request.
        mBookingTypeResponseCall = getManager().getWebServices().bookingTypes(!isInSearch());
        mBookingTypeResponseCall.enqueue(new Callback<BookingTypeResponse>() {
            @Override
            public void onResponse(final Call<BookingTypeResponse> call, final Response<BookingTypeResponse> response) {
                // Posted through mHandler so the table rewrite and the spinner update run on that
                // handler's thread, not in the network callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Deleting and re-inserting inside one transaction means a failed insert
                        // rolls back to the previous table, so it is never left empty or half
                        // filled. An error reply, with no body, keeps the table as it is.
                        if (response.body() != null) {
                            ActiveAndroid.beginTransaction();
                            try {
                                new Delete().from(DbBookingType.class).execute();
                                for (BookingType t : response.body()) {
                                    DbBookingType.createItem(t).save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        // Reloads only the active rows from the table rather than using the reply
                        // directly, so a reply with no body still shows the types already stored.
                        BookingItemFragment.this.setBookingTypes(DbBookingType.loadActive());
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(Call<BookingTypeResponse> call, Throwable t) {
                // On failure the type spinner keeps whatever the cached load gave it, and only the
                // code spinner is emptied.
                if (!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setCodes(new ArrayList<AbsenceCode>());
                            hideProgress();
                        }
                    });
                }
            }
        });


        mUserSelector = (UserSelectorView) mRootView.findViewById(R.id.userSelector);
        mStartDate = (DateTimeView) mRootView.findViewById(R.id.dateFrom);
        mEndDate = (DateTimeView) mRootView.findViewById(R.id.dateTo);
        mReturnDate = (DateTimeView) mRootView.findViewById(R.id.dateReturn);
        mSpBookingTypes = (SpinnerView) mRootView.findViewById(R.id.spBookingTypes);
        mSpBookingCode= (SpinnerView) mRootView.findViewById(R.id.spBookingCode);
        mSpBookingSubCode = (SpinnerView) mRootView.findViewById(R.id.spBookingSubCode);


        mStartDate.setTitle(getResources().getString(R.string.from));
        mEndDate.setTitle(getResources().getString(R.string.to));

        // A touch means the user is choosing a code, so the pending code and subcode are dropped.
        // Returning false lets the spinner still handle the touch.
        mSpBookingCode.getSpinner().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                aCSelected = null;
                aSCSelected = null;
                return false;
            }
        });

        mSpBookingCode.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpBookingCode.setError(null);
                mSpBookingSubCode.setError(null);

                // The subcode list is rebuilt on every code selection, with the placeholder always
                // first.
                SpinnerView.SpinnerArrayAdapter<AbsenceSubCode> adapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());

                adapter.add(sAbsenceSubCodeNone);

                // position 0 is the "please select" entry, so codes are shifted by one
                if ((position > 0) && (mCodeList.get(position - 1).subCodes!= null )) {
                    // For example, position 3 reads mCodeList.get(2). Position 0, or a code whose
                    // subCodes is null, leaves only the placeholder.
                    adapter.addAll(mCodeList.get(position - 1).subCodes);
                }


                // While a pending subcode exists, the list setCodes built is kept so the selection
                // restored there is not replaced.
                if(aSCSelected==null) {
                    mSpBookingSubCode.getSpinner().setAdapter(adapter);
                }
                // Shown only when at least one real subcode follows the placeholder, that is, a
                // count of two or more.
                mSpBookingSubCode.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The cached types are read off the main thread, and the result is handed back through
        // mHandler.
        GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {
            private List<DbBookingType> bookingTypeList;
            @Override
            public void run() {
                bookingTypeList = DbBookingType.loadActive();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBookingTypes(bookingTypeList);
                    }
                });
            }
        });


        mUserSelector.setListener(new UserSelectorView.Listener() {
            @Override
            public void onOpen() {
                onContactsClick();
            }
        });

        // Touching the type spinner drops all three pending selections, so the user's own choice
        // is used from then on.
        mSpBookingTypes.getSpinner().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DbBookingSelected = null;
                aCSelected = null;
                aSCSelected = null;
                return false;
            }
        });

        mSpBookingTypes.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpBookingTypes.setError(null);


                // skip the selection events fired while the spinner is being initialised
                if(mBookingTypeInitializedCount < mBookingTypeCount) {
                    // With mBookingTypeCount at 2, the first two events only raise the counter to
                    // 2, and the third is handled.
                    mBookingTypeInitializedCount++;
                } else {

                    DbBookingType dbBookingType = (DbBookingType) parent.getSelectedItem();

                    // A pending type wins over the reported item. If it sits at index 4 while the
                    // event reports position 0, the spinner is moved back to 4, and the pending
                    // type drives the branches below.
                    if (DbBookingSelected != null) {

                        dbBookingType = DbBookingSelected;

                        final int selectedIndex = getIndex(mSpBookingTypes, DbBookingSelected.toString());
                        if (position != selectedIndex) {
                            mSpBookingTypes.getSpinner().setSelection(selectedIndex);
                            reloadSpinner = false;
                        }
                    }

                    // The redirect happens only when a subclass enables it. The posted parameters
                    // carry the current dates and the mUsers list itself.
                    if (BookingItemType.getById(dbBookingType.bookingTypeId) == BookingItemType.ScaleLeave && isAutoRedirectToScaleBooing()) {
                        BookingParameters parameters = new BookingParameters();
                        parameters.bookingStartDate = mStartDate.getDateTime();
                        parameters.bookingEndDate = mEndDate.getDateTime();
                        parameters.users = mUsers;
                        GApp.instance.getBus().post(new ScaleBookingCreateEvent(parameters));
                    } else if (BookingItemType.getById(dbBookingType.bookingTypeId) == BookingItemType.PH && !isInSearch()) {

                        BookingParameters parameters = new BookingParameters();
                        parameters.bookingStartDate = mStartDate.getDateTime();
                        // A PH booking outside search uses a single date with no time, so the end
                        // date and both code spinners are hidden.
                        mStartDate.showTime(false);
                        mEndDate.setVisibility(View.GONE);
                        mStartDate.setTitle("PH Date");
                        mSpBookingCode.setVisibility(View.GONE);
                        mSpBookingSubCode.setVisibility(View.GONE);

                    } else {
                        // Every other type restores the full form and asks for that type's codes.
                        // Cancelling the previous code call keeps a reply for an earlier type from
                        // reaching setCodes.
                        mStartDate.showTime(true);
                        mEndDate.setVisibility(View.VISIBLE);
                        mStartDate.setTitle("From");
                        mSpBookingCode.setVisibility(View.VISIBLE);
                        mSpBookingSubCode.setVisibility(View.VISIBLE);
                        showProgress();
                        if (mBookingCodesCall != null) {
                            mBookingCodesCall.cancel();
                        }

                        mBookingCodesCall = getManager().getWebServices().bookingCodes(BookingItemType.getById(dbBookingType.bookingTypeId));
                        mBookingCodesCall.enqueue(new Callback<BookingCodesResponse>() {
                            @Override
                            public void onResponse(final Call<BookingCodesResponse> call, final Response<BookingCodesResponse> response) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An error reply has a null body, which setCodes turns
                                        // into an empty list, leaving only the placeholder.
                                        setCodes(response.body());
                                        hideProgress();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<BookingCodesResponse> call, Throwable t) {
                                if (!call.isCanceled()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCodes(new ArrayList<AbsenceCode>());
                                            hideProgress();
                                        }
                                    });
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpBookingSubCode.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpBookingSubCode.setError(null);

                // The comments view is looked up again on each selection, and mReqComments is
                // assigned only here.
                mReqComments = (BodyEditView) mRootView.findViewById(R.id.reqComments);
                AbsenceSubCode selectedSubCode = getSelectedAbsenceSubCode();

                // In search, or when the placeholder is selected, the comments visibility is left
                // as it was.
                if ((selectedSubCode != null) && (!isInSearch())) {
                    if (selectedSubCode.mandatoryComment)
                        mReqComments.setVisibility(View.VISIBLE);
                    else
                        mReqComments.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }



    /**
     * Both hooks return false here, and subclasses override them to enable the scale redirect or
     * search behaviour.
     */
    protected boolean isAutoRedirectToScaleBooing() {
        return false;
    }

    protected boolean isInSearch() {
        return false;
    }

    /**
     * Called by both the cached load and the web reply. Each call rebuilds the adapter with the
     * placeholder first, and a null result leaves only the placeholder.
     */
    private void setBookingTypes(List<DbBookingType> result) {
        hideProgress();

        SpinnerView.SpinnerArrayAdapter<DbBookingType> adapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
        adapter.add(sBookingTypeNone);

        if (result != null) {
            adapter.addAll(result);
        }
        mSpBookingTypes.getSpinner().setAdapter(adapter);
    }

    private void onContactsClick() {
        mUserSelector.setError(null);
            EmployeeSelectorFragment fragment = new EmployeeSelectorFragment();
            Bundle bundle = new Bundle();
            // The cast works because mUsers is created as an ArrayList, which is Serializable.
            bundle.putSerializable("users", (Serializable) mUsers);
            fragment.setListener(new EmployeeSelectorFragment.Listener() {
                @Override
                public void onUserSelected(Employee employee) {
                    // Replacing the list keeps at most one chosen employee.
                    mUsers.clear();
                    mUsers.add(employee);
                }
            });
            fragment.setArguments(bundle);
        // The selector is added to the back stack, so returning to this fragment runs onResume,
        // which refreshes the user label.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }



    /**
     * Joins the display names with no separator. An empty list gives empty text.
     */
    protected void updateUsers() {
        StringBuilder sb = new StringBuilder();


        for (Employee employee : mUsers) {
            sb.append(Employee.getDisplayName(employee));


        }
        mUserSelector.setText(sb.toString());

    }

    @Override
    public void onResume() {
        super.onResume();
        updateUsers();
    }

    protected DbBookingType getSelectedDbBookingType() {
        // Both an empty spinner and the placeholder give null, so callers only need a single null
        // check.
        DbBookingType dbBookingType = (DbBookingType) (mSpBookingTypes.getSpinner().getSelectedItem());
        if ((dbBookingType == null) || (dbBookingType == sBookingTypeNone)) {
            dbBookingType = null;
        }
        return(dbBookingType);
    }


    /**
     * Uses the same null rule, then maps the stored id to its BookingItemType.
     */
    protected BookingItemType getSelectedBookingType() {
        DbBookingType dbBookingType = (DbBookingType) (mSpBookingTypes.getSpinner().getSelectedItem());
        BookingItemType bookingItemType;
        if ((dbBookingType == null) || (dbBookingType == sBookingTypeNone)) {
            bookingItemType = null;

        }

        else {
            bookingItemType =   BookingItemType.getById(dbBookingType.bookingTypeId);
        }
        return(bookingItemType);
    }


    protected AbsenceCode getSelectedAbsenceCode() {
        AbsenceCode absenceCode = (AbsenceCode) (mSpBookingCode.getSpinner().getSelectedItem());

        if ((absenceCode == null) || (absenceCode == sAbsenceCodeNone))
            absenceCode = null;

        return (absenceCode);
    }

    protected AbsenceSubCode getSelectedAbsenceSubCode() {
        AbsenceSubCode absenceSubCode = (AbsenceSubCode) (mSpBookingSubCode.getSpinner().getSelectedItem());

        if ((absenceSubCode == null) || (absenceSubCode == sAbsenceSubCodeNone))
            absenceSubCode = null;

       return (absenceSubCode);
    }

    /**
     * A null list is stored as an empty list, so mCodeList is never null and the code listener can
     * index it safely.
     */
    private void setCodes(List<AbsenceCode> codes) {
        mCodeList = codes != null ? codes : new ArrayList<AbsenceCode>();
        SpinnerView.SpinnerArrayAdapter<AbsenceCode> adapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());
        adapter.add(sAbsenceCodeNone);
        adapter.addAll(mCodeList);
        mSpBookingCode.getSpinner().setAdapter(adapter);

        if(aCSelected!=null) {
            // Restores the pending code by case-insensitive text. If the code is not found (-1),
            // the spinner keeps its default position.
            final int selectedIndexAC = getIndex(mSpBookingCode, aCSelected.toString());
            if( selectedIndexAC != -1) {
                mSpBookingCode.getSpinner().setSelection(selectedIndexAC);
            }
        }

        SpinnerView.SpinnerArrayAdapter<AbsenceSubCode> subCodeAdapter = new SpinnerView.SpinnerArrayAdapter<>(getContext());

        // Reads the code that is now selected, either restored or the default, to decide which
        // subcodes to list.
        AbsenceCode selectedCode = getSelectedAbsenceCode();

        List<AbsenceSubCode> subCodeList = new ArrayList<>();

        if (selectedCode != null) {
            if(selectedCode.subCodes != null) {
                for (AbsenceSubCode absenceSubCode : selectedCode.subCodes) {
                    subCodeList.add(absenceSubCode);
                }
            }
        }

        // Unlike the code listener, this list has no placeholder, so its first real subcode is
        // selected by default.
        subCodeAdapter.addAll(subCodeList);
        mSpBookingSubCode.getSpinner().setAdapter(subCodeAdapter);

        if(aSCSelected!=null) {
            final int selectedIndexSC = getIndex(mSpBookingSubCode, aSCSelected.toString());
            if( selectedIndexSC != -1) {
                mSpBookingSubCode.getSpinner().setSelection(selectedIndexSC);
            }
        }

        // A count above 1 is required. The code spinner with the placeholder and one code counts 2
        // and is shown. The subcode spinner with one subcode counts 1 and is hidden.
        mSpBookingCode.setVisibility(mSpBookingCode.getSpinner().getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
        mSpBookingSubCode.setVisibility(mSpBookingSubCode.getSpinner().getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * Searches the adapter linearly and compares toString text ignoring case, returning the first
     * match or -1. For example, items "Please select" and "Holiday" searched for "holiday" give 1.
     */
    private int getIndex(SpinnerView spinner, String myString)
    {
        int index = -1;
        final int count = spinner.getSpinner().getAdapter().getCount();
        for (int i=0;i<count;i++){
            String spinnerString = spinner.getSpinner().getItemAtPosition(i).toString();
            if (spinnerString.equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

}
