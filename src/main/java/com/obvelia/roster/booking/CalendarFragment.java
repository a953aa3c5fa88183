/*
 * Shows a month calendar of schedules filtered either by one employee or by a location, rota and
 * rota group, and opens a booking list when a day is tapped. loadData works out the shown month's
 * range, picks the filter and sends one schedule request, cancelling any earlier one. The response
 * fills mList, keyed by day, and the calendar's controller colours each cell from that table. The
 * employee and location tabs set mSearchByEmployee and then either reload or open a picker
 * fragment, whose listener stores the choice and reloads. Data is fetched again on resume, when
 * the calendar reports a new date and after a successful booking change event.
 */
package com.obvelia.roster.booking;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.adjustment.DestinationWizardFragment;
import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.calendar.CalendarController;
import com.obvelia.roster.calendar.CalendarView;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.Location;
import com.obvelia.roster.model.QueryDateFormat;
import com.obvelia.roster.model.RequestMessage;
import com.obvelia.roster.model.Rota;
import com.obvelia.roster.model.RotaGroup;
import com.obvelia.roster.model.Schedule;
import com.obvelia.roster.model.ScheduleResult;
import com.obvelia.roster.utils.CalendarUtils;
import com.obvelia.roster.view.FloatButton;
import com.obvelia.roster.view.TabTextView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarFragment extends BaseFragment {

    /**
     * Parsed colour values keyed by their source string; being static, one table serves every
     * instance, and entries are only added, never removed.
     */
    private static Hashtable<String, Integer> sColors = new Hashtable<>();

    @Bind(R.id.calendar) CalendarView mCalendar;
    @Bind(R.id.search) FloatButton mSearch;
    @Bind(R.id.calendarTitle) TextView mCalendarTitle;
    @Bind(R.id.employee) TabTextView mEmployeeView;
    @Bind(R.id.location) TabTextView mLocationView;
    @Bind(R.id.status) ProgressBar mProgressBar;
    @Bind(R.id.tabGroup) LinearLayout LLTabs;
    
    private Call<ScheduleResult> mScheduleResultCall;
    /**
     * Schedules for the loaded month keyed through mKeyFormatter, so there is one entry per
     * calendar day; a later schedule starting on the same day replaces the earlier one.
     */
    private Hashtable<String, Schedule> mList = new Hashtable<>();
    /**
     * Date the calendar currently shows; loadData derives the month to fetch from it, and reload
     * passes it back to mCalendar.
     */
    private Date mDate = new Date();
    /**
     * Scratch calendar reused by loadData to compute the month range; the day click handler builds
     * its own instead.
     */
    private Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private CalendarController mCalendarController;
    private CalendarToolbar mCalendarToolbar;
    /**
     * True filters by employee and false by location; it also decides which tab updateTabView
     * highlights and which picker onSearchLocation opens.
     */
    private boolean mSearchByEmployee = true;
    /**
     * Location filter parts; all three null means no location has been chosen, a test repeated in
     * several methods.
     */
    private Location mLocation;
    private Rota mRota;
    private RotaGroup mRotaGroup;

    /**
     * loadData posts this with a 500 ms delay, and it shows the progress bar only if a request is
     * still pending and not cancelled. Answers that arrive sooner therefore never show the bar.
     * When loadData returns early without a request, mScheduleResultCall is null, so the bar stays
     * hidden.
     */
    private Runnable mShowLoadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScheduleResultCall != null && !mScheduleResultCall.isCanceled()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The pattern holds day, month and year, so every moment of one day maps to the same key and a
     * cell can find its schedule from its date alone.
     */
    private final SimpleDateFormat mKeyFormatter = new SimpleDateFormat("ddMM yyyy", Locale.getDefault());
    // Stores employee which selected to search calendar.
    private List<Employee> mUsers = new ArrayList<>();

    /**
     * Returns null for null, empty or '#'-less strings so callers can fall back to defaults; any
     * other string is parsed once, and later calls with the same string are served from sColors.
     */
    private static final Integer parseColor(String color) {
        final Integer retVal;
        if (!TextUtils.isEmpty(color) && color.contains("#")) {
            if (!sColors.containsKey(color)) {
                sColors.put(color, Color.parseColor(color));
            }
            retVal = sColors.get(color);
        } else {
            retVal = null;
        }
        return retVal;
    }

    /**
     * A null list leaves mList and the calendar untouched. Otherwise the entries are merged into
     * mList, which is not cleared here, and the dates are redrawn so cells pick up the new
     * colours.
     */
    private void setScheduleList(List<Schedule> schedules) {
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                mList.put(mKeyFormatter.format(schedule.startTime), schedule);
            }
            mCalendar.invalidateDates();
        }
    }

    @Override
    protected void clean() {
        super.clean();
        mHandler.removeCallbacks(mShowLoadRunnable);
        if (mScheduleResultCall != null) {
            mScheduleResultCall.cancel();
            mScheduleResultCall = null;
        }
    }

    @OnClick(R.id.search)
    public void onSearchLocation() {
        // The current mode picks which selector opens, so onEmployeeClick and onLocationClick set
        // mSearchByEmployee before calling this.
        if (mSearchByEmployee) {
            final EmployeeSelectorFragment employeeSelectorFragment = new EmployeeSelectorFragment();
            final Bundle extra = new Bundle();
            // Hands the current selection to the picker; the cast relies on mUsers being a
            // serializable list, such as the ArrayList it starts as.
            extra.putSerializable("users", (Serializable) mUsers);
            employeeSelectorFragment.setListener(new EmployeeSelectorFragment.Listener() {
                @Override
                public void onUserSelected(Employee user) {
                    // Replaces any earlier choice, so the list never holds more than one employee,
                    // which is why loadData reads only its first entry.
                    mUsers.clear();
                    mUsers.add(user);
                    // The reload runs on mHandler 200 ms later rather than inside the callback.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reload();
                        }
                    }, 200);
                }
            });
            employeeSelectorFragment.setArguments(extra);
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, employeeSelectorFragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            final DestinationWizardFragment destinationWizardFragment = new DestinationWizardFragment();

            destinationWizardFragment.setListener(new DestinationWizardFragment.Listener() {
                @Override
                public void onLocationSelected(Rota rota, RotaGroup rotaGroup, Location loc) {
                    mLocation = loc;
                    mRota = rota;
                    mRotaGroup = rotaGroup;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reload();
                        }
                    }, 200);
                }
                @Override
                public void onCanceled() {
                    // The mode falls back only when the user leaves without any location chosen.
                    // It switches to employee when settings hold a non-zero employee id and
                    // otherwise stays on location; the tabs are then redrawn to match.
                    if (mLocation == null && mRota == null && mRotaGroup == null) {
                        int employeeIDCheck = GApp.instance.getSettings().getEmployeeId();
                        if (employeeIDCheck != 0) {
                            mSearchByEmployee = true;
                        } else {
                            mSearchByEmployee = false;
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTabView();
                            }
                        }, 200);
                    }
                }
            });
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, destinationWizardFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Empties the cached schedules so no stale colours remain, then gives mDate back to the
     * calendar to refresh its display.
     */
    private void reload() {
        mList.clear();
        mCalendar.setDate(mDate);
    }

    @OnClick(R.id.employee)
    public void onEmployeeClick() {
        mSearchByEmployee = true;
        // With no employee id in settings and no picked user there is nothing to query, so the
        // employee picker opens instead of a reload.
        if (GApp.instance.getSettings().getEmployeeId() == 0 && mUsers.isEmpty()) {
            onSearchLocation();
            updateTabView();
        } else {
            updateTabView();
            reload();
        }
    }

    @OnClick(R.id.location)
    public void onLocationClick() {
        // Set before onSearchLocation so that call opens the location wizard rather than the
        // employee picker.
        mSearchByEmployee = false;
        updateTabView();
        if (mLocation == null && mRota == null && mRotaGroup == null) {
            onSearchLocation();
        } else {
            reload();
        }
    }

    private void updateTabView() {
        // The chosen tab gets a white title, white icon tint and a visible marker; the other tab
        // gets the pale tint, and its marker is removed with GONE.
        final int disabled = Color.parseColor("#FBD5D0");
        final int enabled = Color.WHITE;
        final TabTextView selected = mSearchByEmployee ? mEmployeeView : mLocationView;
        for (TabTextView tabTextView : new TabTextView[]{mEmployeeView, mLocationView}) {
            if (selected == tabTextView) {
                tabTextView.getTitle().setTextColor(enabled);
                tabTextView.getImageView().setColorFilter(enabled, PorterDuff.Mode.SRC_ATOP);
                tabTextView.getSelectedView().setVisibility(View.VISIBLE);
            } else {
                tabTextView.getTitle().setTextColor(disabled);
                tabTextView.getImageView().setColorFilter(disabled, PorterDuff.Mode.SRC_ATOP);
                tabTextView.getSelectedView().setVisibility(View.GONE);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView outlives the view, so binding, tab setup and controller creation happen only
        // on the first call; later calls return the same view.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.calendar_fragment, null));
            ButterKnife.bind(this, mRootView);

            mSearch.getImageView().setImageResource(R.drawable.ic_search_24dp);
            mEmployeeView.getImageView().setImageResource(R.drawable.ic_user);
            mLocationView.getImageView().setImageResource(R.drawable.location);

            mEmployeeView.getTitle().setText(R.string.employee);
            mLocationView.getTitle().setText(R.string.location);

            int employeeIDCheck = GApp.instance.getSettings().getEmployeeId();
            // With no employee id in settings the fragment starts in location mode, and removing
            // and then re-adding the employee tab moves it to the last position in LLTabs.
            if (employeeIDCheck == 0) {
                mSearchByEmployee = false;
                LLTabs.removeView(mEmployeeView);
                LLTabs.addView(mEmployeeView);
                // With no location yet there is nothing to fetch, so a prompt takes the title's
                // place and the progress bar is hidden.
                if (mLocation == null && mRota == null && mRotaGroup == null) {
                    mCalendarTitle.setText("Please select location or employee.");
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    reload();
                }
            }

            updateTabView();

            mCalendarController = new CalendarController() {
                @Override
                public void onDateChanged(Date date) {
                    mDate = date;
                    loadData(true, true);
                }

                @Override
                public void onBindViewHolder(final CalendarView.CalendarViewHolder holder, int position, final CalendarView.CalendarItem item) {
                    // Every cell property is written on each call, as null or transparent when
                    // there is no data, so nothing from an earlier call on the same holder
                    // remains.
                    Integer lineColor = null;
                    Integer backgroundColor = null;
                    Integer lineBorderColor = null;
                    Integer textColor = null;
                    Integer backgroundCellColor = null;
                    Schedule schedule = mList.get(mKeyFormatter.format(item.date));
                    // Only days of the shown month that have a schedule get colours; the bookings
                    // line appears only when hasBookings is set, and a missing circle colour
                    // becomes white.
                    if (item.currentMonth && schedule != null) {
                        if (schedule.hasBookings) {
                            lineColor = getResources().getColor(R.color.rosterBlueColor);
                        }
                        backgroundColor = parseColor(schedule.circleBackgroundColour);
                        if (backgroundColor == null) {
                            backgroundColor = Color.WHITE;
                        }
                        lineBorderColor = parseColor(schedule.circleBorderColour);
                        textColor = parseColor(schedule.foregroundColour);
                        backgroundCellColor = parseColor(schedule.cellBackgroundColour);
                    }
                    holder.stateView.setFillColor(lineColor);
                    holder.titleBackground.setFillColor(backgroundColor);
                    holder.titleBackground.setLineColor(lineBorderColor);
                    holder.rootView.setBackgroundColor(backgroundCellColor == null ? Color.TRANSPARENT : backgroundCellColor);
                    holder.stateView.invalidate();
                    holder.titleBackground.invalidate();

                    // Without a schedule text colour, days outside the shown month use the
                    // disabled text colour.
                    if (textColor == null) {
                        textColor = getResources().getColor(item.currentMonth ? R.color.calendar_item_text : R.color.calendar_item_text_disabled);
                    }
                    holder.title.setTextColor(textColor);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BookingListFragment bookingListFragment = new BookingListFragment();

                            BookingParameters bookingParameters = new BookingParameters();
                            // A local calendar keeps this click from changing the one loadData
                            // uses; getTime captures the start before setEndDay moves the same
                            // instance.
                            Calendar calendar = Calendar.getInstance(Locale.getDefault());
                            calendar.setTime(item.date);
                            calendar = CalendarUtils.setStartDay(calendar);
                            bookingParameters.bookingStartDate = calendar.getTime();
                            bookingParameters.bookingEndDate = CalendarUtils.setEndDay(calendar).getTime();

                            bookingParameters.showShiftInfoPane = true;
                            // Applies the same filter rule as loadData: employee mode when no
                            // location part is set or the employee tab is active. The user list is
                            // copied, so later changes to mUsers don't reach the booking list.
                            if ((mLocation == null && mRota == null && mRotaGroup == null) || mSearchByEmployee) {
                                bookingParameters.users = new ArrayList<>(mUsers);
                            } else {

                                bookingParameters.rotaId = mRota != null ? mRota.id : null;
                                bookingParameters.locationId = mLocation != null ? mLocation.id : null;
                                bookingParameters.rotaGroupId = mRotaGroup != null ? mRotaGroup.id : null;
                            }

                            bookingListFragment.serializeParameters(bookingParameters);

                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, bookingListFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
                }
            };
            mCalendar.setCalendarController(mCalendarController);
        }
        return mRootView;
    }

    private void loadData(final boolean forceReload, final boolean silent) {
        updateToolbarInternal();

        // Get Range.
        calendar.setTime(mDate);
        // The range covers the displayed month: the day is first set to the actual minimum and
        // then to the actual maximum. A 30-day month therefore runs from day 1 to day 30, and
        // February follows the length of its year.
        CalendarUtils.setStartDay(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        final QueryDateFormat start = QueryDateFormat.parseDate(calendar.getTime());

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        CalendarUtils.setEndDay(calendar);
        final QueryDateFormat end = QueryDateFormat.parseDate(calendar.getTime());

        Integer employeeId;
        final Integer rotaGroupId;
        final Integer locationId;
        final Integer rotaId;
        // Employee mode uses the settings id unless a user was picked, whose id then overrides it;
        // location mode sends whichever of rota, location and rota group are set, and no employee.
        if ((mLocation == null && mRota == null && mRotaGroup == null) || mSearchByEmployee) {
            employeeId = GApp.instance.getSettings().getEmployeeId();
            rotaId = null;
            locationId = null;
            rotaGroupId = null;
            if (!mUsers.isEmpty()) {
                employeeId = mUsers.get(0).id;
            }
        } else {
            rotaId = mRota != null ? mRota.id : null;
            locationId = mLocation != null ? mLocation.id : null;
            rotaGroupId = mRotaGroup != null ? mRotaGroup.id : null;
            employeeId = null;
        }

        // Cancelling the earlier request means its failure callback finds isCanceled true and
        // reports nothing.
        if (mScheduleResultCall != null ) {
            mScheduleResultCall.cancel();
            mScheduleResultCall = null;
        }
        // The spinner delay restarts with every load.
        mHandler.removeCallbacks(mShowLoadRunnable);
        mHandler.postDelayed(mShowLoadRunnable, 500);
        // With no employee (null or 0) and no location part, nothing is sent. Because
        // mScheduleResultCall was just cleared, the delayed runnable leaves the bar hidden.
        if((employeeId == null || employeeId == 0) && rotaId == null && rotaGroupId == null && locationId == null) {
            return;
        }
        mScheduleResultCall = getManager().getWebServices().schedule(employeeId, rotaId, rotaGroupId, locationId, start, end, 0, 24);
        mScheduleResultCall.enqueue(new Callback<ScheduleResult>() {
            @Override
            public void onResponse(Call<ScheduleResult> call, final Response<ScheduleResult> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // When forceReload is set, the old entries are dropped only once the new
                        // answer arrives, so the previous colours stay visible while loading.
                        if (forceReload) {
                            mList.clear();
                        }

                        mHandler.removeCallbacks(mShowLoadRunnable);
                        mProgressBar.setVisibility(View.INVISIBLE);

                        if (response.isSuccessful()) {
                        	// A missing or empty header becomes an empty title, and the two tab
                        	// titles take their button texts from the result.
                        	String headerText = "";
                            ScheduleResult scheduleResult = response.body();
                            if (scheduleResult != null) {
                            	headerText = scheduleResult.headerText;
                            	if(TextUtils.isEmpty(headerText)) {
                            		headerText = "";
                            	}
                                mEmployeeView.getTitle().setText(scheduleResult.employeeButtonText);
                                mLocationView.getTitle().setText(scheduleResult.locationButtonText);
                            }
                            mCalendarTitle.setText(headerText);
                            setScheduleList(scheduleResult != null ? scheduleResult.scheduleList : null);
                        } else {
                            // A non-successful status leaves the title and tab texts unchanged and
                            // posts the message read from the error body.
                            GApp.instance.getBus().post(new ResultDisplayEvent(RequestMessage.getMessageFromErrorBody(response), true));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ScheduleResult> call, final Throwable t) {
                // Cancelled calls from clean or a newer loadData end here and are ignored; any
                // other failure hides the bar and posts the exception's message.
                if (!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.removeCallbacks(mShowLoadRunnable);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                }
            }
        });
    }

    @Override
    public void updateToolbar() {
        // Each call installs a new CalendarToolbar as the action bar's custom view and shows the
        // current date in it.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        mCalendarToolbar = new CalendarToolbar(getContext());
        actionBar.setCustomView(mCalendarToolbar);

        updateToolbarInternal();
    }

    private void updateToolbarInternal() {
        // loadData can call this before updateToolbar has created the toolbar, so a missing
        // toolbar is skipped.
        if (mCalendarToolbar != null) {
            mCalendarToolbar.setDate(mDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the month again.
        loadData(true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cells are redrawn for the new configuration; the data is not reloaded.
        mCalendar.invalidateDates();
    }

    @Subscribe
    public void onItemChangedResponse(BookingChangedResponseEvent event) {
        // Reloads only for successful booking changes, and only when isCanHandleEvents allows it.
        if (event.isSuccess() && isCanHandleEvents()) {
            loadData(true, true);
        }
    }
}
