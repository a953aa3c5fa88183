/*
 * Shows a paged list of bookings for a date range, with an optional shift header, and lets the
 * user open, add, search and delete bookings. Every load goes through load(), which uses the
 * search parameters over the base ones, cancels pending calls, then requests a page of bookings
 * and, when the header is shown, the schedule. Responses are posted through mHandler into
 * MyAdapter, which appends rows without duplicate ids and fetches further pages through
 * doLoadMore. Booking changes arrive as BookingChangedResponseEvent on the bus, are queued in
 * mCollection and applied by handleChanged as a full reload or as row removals. The arguments must
 * hold a BookingParameters under "params" before the view is created.
 */
package com.obvelia.roster.booking;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.bus.BookingsResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.messages.BaseItemCollection;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.BookingsResponse;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.QueryDateFormat;
import com.obvelia.roster.model.RequestResultResponse;
import com.obvelia.roster.model.Schedule;
import com.obvelia.roster.model.ScheduleResult;
import com.obvelia.roster.view.FloatButton;
import com.obvelia.roster.view.RecyclerViewEx;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

import retrofit2.Call;
import retrofit2.Response;

public class BookingFragment extends BaseFragment {
    @Bind(R.id.dayOfWeek)
    TextView mTxtDayOfWeek;

    @Bind(R.id.day)
    TextView mTxtDay;

    @Bind(R.id.list)
    RecyclerViewLayout mList;

    @Bind(R.id.titleContent)
    View mTitleContent;

    @Bind(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @Bind(R.id.add)
    FloatButton mAddButton;

    @Bind(R.id.header2)
    TextView mHeader2;

    //---------------------- searching
    @Bind(R.id.searchTitleParent)
    View mSearchTitleParent;

    @Bind(R.id.shift_information)
    LinearLayout mShiftInformation;

    /**
     * Start and end times of the first schedule from the last successful schedule response; null
     * until such a response arrives.
     */
    public String getShiftStartTime() {
        return shiftStartTime;
    }

    public String getShiftEndTime() {
        return shiftEndTime;
    }

    /**
     * Set together with the two shift times, from the base parameters' start date even while a
     * search is active.
     */
    public Date shiftDate;
    private String shiftStartTime;
    private String shiftEndTime;

    /**
     * Dropping the search makes load fall back to mParameters; passing false for showListLoading
     * clears the list and shows the loading state even though an adapter exists.
     */
    @OnClick(R.id.searchTitleParent)
    public void onClearSearch() {
        mParametersSearch = null;
        mSearchTitleParent.setVisibility(View.GONE);
        load(true, false);
    }

    /**
     * While a search is active, back clears it and consumes the press instead of leaving the
     * screen.
     */
    @Override
    public boolean onBackPressed() {
        if (mParametersSearch != null) {
            onClearSearch();
            return true;
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static class BookingNavigationEvent {
        /**
         * Posted by the next and previous buttons with the current start date and the direction;
         * this fragment does not change its own date in response.
         */
        public final Date date;
        public final boolean next;

        public BookingNavigationEvent(Date date, boolean next) {
            this.date = date;
            this.next = next;
        }
    }

    @Override
    protected void clean() {
        super.clean();
        // Cancelled calls end in onFailure with isCanceled() true, which both callbacks ignore, so
        // no view is touched after cleanup.
        if (mBookingsCall != null) {
            mBookingsCall.cancel();
            mBookingsCall = null;
        }

        if (mScheduleCall != null) {
            mScheduleCall.cancel();
            mScheduleCall = null;
        }
    }

    /**
     * Read once from the settings when the fragment is constructed.
     */
    private boolean mDisplayDayViewVehicle = GApp.instance.getSettings().getDisplayDayViewVehicle();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is reused when the view is recreated, for example when returning from the back
        // stack. Binding, argument reading and the first load therefore run only once, and the
        // loaded rows survive.
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.booking_fragment, null));

            ButterKnife.bind(this, mRootView);

            // A pull refresh reloads from offset 0 but, since an adapter usually exists, keeps the
            // current rows visible until the response replaces the adapter.
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mSwipeRefresh.setRefreshing(true);
                    load(true);
                }
            });

            mList.setEmptyTextHint(getString(R.string.no_bookings_found));

            registerForContextMenu(mList.getList());

            // Precondition: serializeParameters, or an equivalent Bundle, must have stored the
            // parameters under "params"; otherwise getArguments() or the cast fails here.
            mParameters = (BookingParameters) getArguments().getSerializable("params");
            mAddButton.setVisibility(mParameters.showAddButton ? View.VISIBLE : View.GONE);
            mTitleContent.setVisibility(mParameters.showHeader ? View.VISIBLE : View.GONE);

            // The options menu, and with it the search entry, appears only when the parameters ask
            // for it.
            if (mParameters.showSearch) {
                setHasOptionsMenu(true);
            }

            // The first load is forced; with no adapter yet, the list shows its loading state.
            load(true);
        }

        return mRootView;
    }

    private BookingParameters mParameters;
    private BookingParameters mParametersSearch;

    private BookingSearchFragment mSearchFragment;

    // ---------------------------------------------------------------------------

    private Booking mPopupItem;

    /**
     * "d" gives the day of month without padding and "EEEE" the full weekday name, both in the
     * default locale, for the two header texts.
     */
    private final SimpleDateFormat mDayOfMonthFormat = new SimpleDateFormat("d", Locale.getDefault());
    private final SimpleDateFormat mDayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Cleared first so that a menu opened on a breach row or an unknown id leaves no stale
        // item for onContextItemSelected.
        mPopupItem = null;

        MyAdapter adapter = (MyAdapter) mList.getAdapter();

        if (adapter == null) return;

        RecyclerViewEx.RecyclerContextMenuInfo info = (RecyclerViewEx.RecyclerContextMenuInfo) menuInfo;
        // info.id is the adapter's stable id, which getItemId sets to the booking id, so it maps
        // back to the row's booking.
        Booking item = adapter.getItemById((int) info.id);

        if (item == null) return;

        if (item.isBreachItem) {
            //Rem : Breaches can not be edited nor deleted
        } else {
            mPopupItem = item;

            getActivity().getMenuInflater().inflate(R.menu.booking_context, menu);

            // Overtime bookings can be opened but not deleted; for every other type the delete
            // entry is made visible again.
            if (item.bookingType == BookingItemType.Overtime) {
                menu.findItem(R.id.delete).setVisible(false);
            } else {
                if (!menu.findItem(R.id.delete).isVisible()) {
                    menu.findItem(R.id.delete).setVisible(true);
                }
            }

            menu.setHeaderTitle(getBookingTitle(item));
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both actions use mPopupItem from onCreateContextMenu; when it is null, the selection is
        // not consumed.
        if (item.getItemId() == R.id.open) {
            if (mPopupItem != null) {
                openBooking(mPopupItem);
                return true;
            }
        } else if (item.getItemId() == R.id.delete) {
            if (mPopupItem != null) {
                deleteItemWithConfirmation(mPopupItem);
                return true;
            }
        }

        return false;
    }

    @Override
    public void updateToolbar() {
        // Without a non-empty title, the toolbar keeps whatever title it already had.
        if (mParameters != null && !TextUtils.isEmpty(mParameters.title)) {
            setCustomTitle(mParameters.title);
        }
    }

    @OnClick(R.id.next)
    public void onNextClick() {
        GApp.instance.getBus().post(new BookingNavigationEvent(mParameters.bookingStartDate, true));
    }

    @OnClick(R.id.prev)
    public void onPrevClick() {
        GApp.instance.getBus().post(new BookingNavigationEvent(mParameters.bookingStartDate, false));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.booking, menu);
    }

    @OnClick(R.id.add)
    public void addClick() {
        BookingCreateFragment fragment = new BookingCreateFragment();

        // During a search the new booking is prefilled with the users chosen in the search screen.
        // mSearchFragment is set whenever mParametersSearch is, because only its listener assigns
        // mParametersSearch.
        if (mParametersSearch != null) {
            BookingParameters parms = new BookingParameters();
            parms.users = mSearchFragment.mUsers;
            fragment.serializeParameters(parms);
        }

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void serializeParameters(BookingParameters parms) {
        Bundle b = new Bundle();
        b.putSerializable("params", parms);
        setArguments(b);
    }

    /**
     * The offset for the next page is the number of real rows, not counting the load-more footer;
     * it is 0 when no adapter is attached.
     */
    private int getStartIndex() {
        MyAdapter adapter = (MyAdapter) mList.getAdapter();

        int startIndex = 0;

        if (adapter != null) {
            startIndex = adapter.getItemCountOriginal();
        }

        return startIndex;
    }

    public Date getDate() {
        return mParameters.bookingStartDate;
    }

    /**
     * A forced reload or a missing adapter creates a new adapter, so the response becomes the
     * whole list. Otherwise setItems appends only rows with new ids, as after a load-more. On an
     * error the event's result still goes to the adapter, which treats a null or empty list as no
     * new rows.
     */
    private void onBookingResponseEvent(final boolean forceReload, final BookingsResponseEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);

                displayOnError(event);

                List<Booking> items = event.getResult();

                MyAdapter adapter = (MyAdapter) mList.getAdapter();

                if (adapter == null || forceReload) {
                    adapter = new MyAdapter(items);
                    mList.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // The search fragment is created once and reused, while its listener is replaced each
            // time the search is opened.
            if (mSearchFragment == null) {
                mSearchFragment = new BookingSearchFragment();
            }

            mSearchFragment.setListener(new BookingSearchFragment.Listener() {
                @Override
                public void onSearch(BookingParameters search) {
                    mParametersSearch = search;

                    // The search parameters take effect at once. Showing the search title bar and
                    // the reload, which clears the list, follow 200 ms later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchTitleParent.setVisibility(View.VISIBLE);
                            load(true, false);
                        }
                    }, 200);
                }
            });

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, mSearchFragment).addToBackStack(null).commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Call<BookingsResponse> mBookingsCall;
    private Call<ScheduleResult> mScheduleCall;

    private void load(final boolean forceReload) {
        load(forceReload, true);
    }

    private void load(final boolean forceReload, boolean showListLoading) {
        // Both pending calls are cancelled first, so a response to an earlier request cannot reach
        // the list after a newer load has started.
        if (mBookingsCall != null) {
            mBookingsCall.cancel();
            mBookingsCall = null;
        }

        if (mScheduleCall != null) {
            mScheduleCall.cancel();
            mScheduleCall = null;
        }

        // The list is cleared and put in its loading state when the load is forced and either
        // showListLoading is false or nothing is shown yet. Example: a pull refresh with rows
        // shown passes (true, true) and keeps the rows; onClearSearch passes (true, false) and
        // clears them.
        if (forceReload && (!showListLoading || mList.getAdapter() == null)) {
            mList.setAdapter(null);
            mList.startLoading(true);
        }

        // A search, while set, replaces the base parameters for every filter below, but not for
        // the showHeader check.
        BookingParameters parms = mParametersSearch != null ? mParametersSearch : mParameters;

        // The header texts follow the start date, e.g. "Tuesday" and "5"; with no start date they
        // keep their previous text.
        if (parms.bookingStartDate != null) {
            mTxtDayOfWeek.setText(mDayOfWeekFormat.format(parms.bookingStartDate));
            mTxtDay.setText(mDayOfMonthFormat.format(parms.bookingStartDate));
        }

        Date endDate = parms.bookingEndDate;

        if (endDate == null && parms.bookingStartDate != null) {
            // without an end date, load three months from the start date
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(parms.bookingStartDate);
            c.add(Calendar.MONTH, 3);

            endDate = c.getTime();
        }

        // The employee is chosen in order: the settings' employee, then the first selected user,
        // and 0 whenever a rota, rota group or location filter is given.
        Integer employeeId = GApp.instance.getSettings().getEmployeeId();  // user by default.

        if (parms.users != null && !parms.users.isEmpty()) {
            employeeId = parms.users.get(0).id;
        }

        if (parms.rotaId != null || parms.rotaGroupId != null || parms.locationId != null) {
            employeeId = 0;
        }

        // Reached only when employeeId is 0 and no rota, rota group or location is set, e.g. when
        // the settings hold 0 and no user was selected; the refresh spinner stops without a
        // request.
        if (employeeId == 0 && parms.rotaId == null && parms.rotaGroupId == null && parms.locationId == null) {
            // nothing to filter by: show an empty list instead of querying
            mList.setAdapter(new MyAdapter(null));
            mSwipeRefresh.setRefreshing(false);
        } else {
            // The offset is 0 on a forced reload and the current row count otherwise. Page size is
            // MAX_COUNT (25), as in setItems. Absence codes are sent as their id strings, or
            // null.
            mBookingsCall = getManager().getWebServices().bookings(employeeId, parms.rotaId, parms.rotaGroupId, parms.locationId, parms.type, QueryDateFormat.parseDate(parms.bookingStartDate), QueryDateFormat.parseDate(endDate),
                    parms.absenceCode == null ? null : String.valueOf(parms.absenceCode.id),
                    parms.absenceSubCode == null ? null : String.valueOf(parms.absenceSubCode.id),
                    forceReload ? 0 : getStartIndex(), RecyclerViewEx.EndlessAdapter.MAX_COUNT, 0, true);

            // forceReload is captured for each request, so the response is applied the same way
            // its request was made.
            mBookingsCall.enqueue(new retrofit2.Callback<BookingsResponse>() {
                @Override
                public void onResponse(Call<BookingsResponse> call, Response<BookingsResponse> response) {
                    // The call is done: a load-more may now ask for the next page.
                    if (mBookingsCall == call) {
                        mBookingsCall = null;
                    }
                    onBookingResponseEvent(forceReload, new BookingsResponseEvent(response));
                }

                @Override
                public void onFailure(Call<BookingsResponse> call, Throwable t) {
                    // A cancelled call reports here and updates nothing, since a newer load or
                    // clean() has replaced it.
                    if (!call.isCanceled()) {
                        onBookingResponseEvent(forceReload, new BookingsResponseEvent(t.getLocalizedMessage()));
                    }
                }
            });
        }

        // The header depends on the base parameters, so a search neither shows nor hides it.
        if (mParameters.showHeader) {
            // schedule code.
            // only the first schedule is displayed.
            Integer scheduleEmpId = employeeId;

            // With a rota, group or location filter, the schedule is requested without an
            // employee. The end date passed is the parameter as given, without the three-month
            // default used for bookings.
            if (parms.rotaId != null || parms.rotaGroupId != null || parms.locationId != null) {
                scheduleEmpId = null;
            }

            mScheduleCall = getManager().getWebServices().schedule(
                    scheduleEmpId,
                    parms.rotaId,
                    parms.rotaGroupId,
                    parms.locationId,
                    new QueryDateFormat(parms.bookingStartDate),
                    new QueryDateFormat(parms.bookingEndDate),
                    0, 24);

            mScheduleCall.enqueue(new retrofit2.Callback<ScheduleResult>() {
                @Override
                public void onResponse(Call<ScheduleResult> call, final Response<ScheduleResult> response) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The header is emptied first, so an unsuccessful response or one
                            // without schedules leaves it blank instead of showing the previous
                            // range. Only the first schedule is used, and a found schedule hides
                            // mShiftInformation.
                            mHeader2.setText("");

                            if (response.isSuccessful() && response.body().scheduleList != null && !response.body().scheduleList.isEmpty()) {
                                Schedule sche = response.body().scheduleList.get(0);
                                mHeader2.setText(sche.startTimeText + " - " + sche.endTimeText);
                                shiftStartTime = sche.startTimeText;
                                shiftEndTime = sche.endTimeText;
                                shiftDate = mParameters.bookingStartDate;
                                mShiftInformation.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<ScheduleResult> call, Throwable t) {
                    if (!call.isCanceled()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHeader2.setText("");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Endless list of bookings whose stable ids are the booking ids. A load-more footer row
     * follows the bookings while mHasMore is set, and doLoadMore supplies the next page.
     */
    private class MyAdapter extends RecyclerViewEx.EndlessAdapter<RecyclerView.ViewHolder> {
        private List<Booking> mItems = new ArrayList<>();

        public MyAdapter(List<Booking> items) {
            setHasStableIds(true);
            setItems(items);
        }

        /**
         * Appends rows whose ids are not yet present, also skipping duplicates within the batch,
         * so overlapping pages add nothing twice. mHasMore stays true only if this batch added
         * rows and the list holds at least MAX_COUNT. Example: a first page of MAX_COUNT new rows
         * keeps the footer, a later page of only known ids adds 0 and removes it, and a shorter
         * first page never shows it.
         */
        public void setItems(List<Booking> items) {
            int added = 0;

            if (items != null && !items.isEmpty()) {
                HashSet<Integer> hash = new HashSet<>();

                for (Booking item : mItems) {
                    hash.add(item.id);
                }

                for (Booking item : items) {
                    if (!hash.contains(item.id)) {
                        hash.add(item.id);
                        mItems.add(item);
                        added++;
                    }
                }

                if (added == 0) {
                    mHasMore = false;
                }
            }

            mHasMore = added > 0 && mItems.size() >= MAX_COUNT;

            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows of other view types, such as the footer, are created by the base adapter.
            return viewType == TYPE_ITEM ? new BookingViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.booking_list_item, null)) : super.onCreateViewHolder(parent, viewType);
        }

        /**
         * Linear search by booking id; returns null when no row has that id.
         */
        public Booking getItemById(int id) {
            for (Booking item : mItems) {
                if (item.id == id) {
                    return item;
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            Booking item = getItem(position);

            // Positions past the bookings, such as the footer, get id 0.
            return item != null ? item.id : 0;
        }

        public Booking getItem(int position) {
            return mItems.size() > position ? mItems.get(position) : null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof BookingViewHolder) {
                BookingViewHolder holder = (BookingViewHolder) viewHolder;

                final Booking item = mItems.get(position);

                // Long click is enabled so that the context menu registered on the list opens for
                // this row.
                holder.itemView.setLongClickable(true);

                holder.date.setText(getBookingTitle(item));
                holder.title.setVisibility(TextUtils.isEmpty(item.bookingName) ? View.GONE : View.VISIBLE);
                holder.title.setText(item.bookingName);

                String created = "";

                if (item.createdOn != null) {
                    // The creator line reads "<createdBy> - <short date>", or just the creator
                    // when there is no creation date.
                    created = " - " + mCalendarUtils.dateShort.format(item.createdOn);
                }

                holder.title2.setText(item.createdBy + created);
                holder.bookingCode.setText(item.bookingCodeText);

                // Longer codes get smaller text: 4–5 characters use 14sp, 6 or more use 10sp, and
                // shorter ones the row's own 16sp, also in a recycled row.
                if (item.bookingCodeText.length() > 3) {
                    holder.bookingCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    holder.bookingCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }


                if (item.bookingCodeText.length() > 5) {
                    holder.bookingCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }


                holder.employeeName.setText(item.employeeName);

                // Breach rows show "!" instead of the code: red text on a pastel red circle, or
                // tinted with the row's own colour string. Other rows use black text on pastel
                // blue. Every branch sets the colours, so a recycled row does not keep a previous
                // row's look.
                if (item.isBreachItem) {
                    if (item.colour == null) {
                        holder.date.setTextColor(Color.RED);
                        holder.title.setTextColor(Color.RED);
                        holder.bookingCode.setBackgroundResource(R.drawable.circle_pastelred);
                        holder.bookingCode.setText("!");
                    } else {
                        holder.date.setTextColor(Color.parseColor(item.colour));
                        holder.title.setTextColor(Color.parseColor(item.colour));
                        holder.bookingCode.setBackground(getContext().getResources().getDrawable(R.drawable.circle_any));
                        holder.bookingCode.getBackground().setColorFilter(Color.parseColor(item.colour), PorterDuff.Mode.SRC_ATOP);
                        holder.bookingCode.setText("!");
                    }
                } else {
                    holder.date.setTextColor(Color.BLACK);
                    holder.title.setTextColor(Color.BLACK);
                    holder.bookingCode.setBackgroundResource(R.drawable.circle_pastelblue);
                }

                // The listener is set on every bind, so a recycled row opens the booking it now
                // shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBooking(item);
                    }
                });
            } else {
                super.onBindViewHolder(viewHolder, position);
            }
        }

        @Override
        protected void doLoadMore() {
            // A pending call, a refresh or an earlier page, is left to finish.
            if (mBookingsCall == null || mBookingsCall.isCanceled()) {
                load(false);
            }
        }


        @Override
        public int getItemCountOriginal() {
            // Counts bookings only; getItemCount adds one for the footer while mHasMore is set.
            return mItems.size();
        }

        @Override
        public int getItemCount() {
            return mItems.size() + (mHasMore ? 1 : 0);
        }

        /**
         * Removes the first row with that id and notifies its removal; an unknown id changes
         * nothing.
         */
        public void onItemDeleted(int id) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).id == id) {
                    mItems.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * The booking view replaces this fragment in the container and goes on the back stack. Back
     * therefore returns here, where onCreateView reuses the kept root view.
     */
    private void openBooking(Booking item) {
        BookingViewFragment fragment = new BookingViewFragment();
        fragment.serializeParameters(item);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * A success is turned into a Deleted change event, so onItemChangedResponse drops the row.
     * An error is shown as an alert instead.
     */
    private void deleteItem(final Booking item) {
        showProgress();

        // The booking type's value and the booking id together select the record to delete.
        Call<RequestResultResponse> call = getManager().getWebServices().bookingDelete(item.bookingType.getValue(), item.id);

        call.enqueue(new retrofit2.Callback<RequestResultResponse>() {
            @Override
            public void onResponse(Call<RequestResultResponse> call, Response<RequestResultResponse> response) {
                // hack to use BookingChangedResponseEvent + handleChanged()
                if (response.isSuccessful()) {
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, ""));

                    GApp.instance.getBus().post(new ResultDisplayEvent(response.body() != null ? response.body().message : "", false));

                    hideProgress();
                } else {
                    // This change event is built only to read the error text from the failed
                    // response; it is never posted.
                    BookingChangedResponseEvent errorEvent = new BookingChangedResponseEvent(item, ItemActionType.Deleted, response);

                    showAlert(errorEvent.getError());

                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<RequestResultResponse> call, Throwable t) {
                // After a transport failure, the error message is shown and a change event
                // carrying the message is posted on the bus; progress is hidden only if the call
                // was not cancelled.
                if (!call.isCanceled()) {
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));

                    // hack to use BookingChangedResponseEvent + handleChanged()
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, t.getLocalizedMessage()));

                    hideProgress();
                }
            }
        });
    }

    /**
     * Builds "<start date> - <end date>", or "<start date> - <end time>" when both fall on the
     * same calendar day, so a 09:00–17:00 booking shows its date and 17:00. A missing start leaves
     * only the end part without the separator, a missing end leaves only the start date, and
     * neither gives an empty string.
     */
    private String getBookingTitle(Booking item) {
        StringBuilder rslt = new StringBuilder();

        boolean sameDay = false;

        if (item.startDate != null && item.endDate != null) {
            sameDay = DateUtils.isSameDay(item.startDate, item.endDate);
        }

        if (item.startDate != null) {
            rslt.append(mCalendarUtils.dateShort.format(item.startDate));
        }

        if (item.endDate != null) {
            if (rslt.length() != 0) {
                rslt.append(" - ");
            }

            if (!sameDay) {
                rslt.append(mCalendarUtils.dateShort.format(item.endDate));
            } else {
                rslt.append(mCalendarUtils.timeShort.format(item.endDate));
            }
        }

        return rslt.toString();
    }

    private void deleteItemWithConfirmation(final Booking item) {
        // The booking's title heads the confirmation, and deleteItem runs from the confirmation's
        // action.
        showConfirmation(getBookingTitle(item), getString(R.string.delete_booking_confirmation), new Runnable() {
            @Override
            public void run() {
                deleteItem(item);
            }
        });
    }

    @Bind(R.id.header3)
    TextView mHeader3;

    /**
     * Pending item changes, applied to the list in handleChanged().
     */
    private final BaseItemCollection<Booking> mCollection = new BaseItemCollection<>();

    @Subscribe
    public void onItemChangedResponse(BookingChangedResponseEvent e) {
        // Deletions are queued as removals, and insertions or updates as insertions; a failed
        // event only shows its error. handleChanged runs in both cases and applies the queue at
        // once if the fragment can handle events.
        if (e.isSuccess()) {
            if (e.actionType.equals(ItemActionType.Deleted)) {
                mCollection.delete(e.item);
            } else if (e.actionType.equals(ItemActionType.Inserted) || e.actionType.equals(ItemActionType.Updated)) {
                mCollection.insert(e.item);
            }
        } else if (!e.isSuccess()) {
            showAlert(e.getError());
        }

        handleChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies changes queued while the fragment could not handle events, e.g. a booking
        // deleted or edited on a screen opened from this one.
        handleChanged();
    }

    private void handleChanged() {
        if (isCanHandleEvents()) {
            List<Booking> insertedItems = new ArrayList<>();
            List<Booking> deletedItems = new ArrayList<>();

            mCollection.flush(insertedItems, deletedItems);

            // Any insertion leads to a full forced reload. With none, only the deleted ids are
            // removed from the current rows, and nothing happens when there is no adapter.
            if (!insertedItems.isEmpty()) {
                load(true);
            } else {
                MyAdapter adapter = (MyAdapter) mList.getAdapter();

                if (adapter != null) {
                    for (Booking deletedItem : deletedItems) {
                        adapter.onItemDeleted(deletedItem.id);
                    }
                }
            }
        }
    }

    /**
     * Joins the non-empty parts in order with " - ". Example: ("Blue", "", "North") gives "Blue -
     * North", and all null or empty parts give "".
     */
    private String getLocation(String RotaName, String ApplianceCallSign, String BrigName) {
        StringBuilder txtBuild = new StringBuilder();

        if (RotaName != null && RotaName.length() > 0) {
            txtBuild.append(RotaName);
        }

        if (ApplianceCallSign != null && ApplianceCallSign.length() > 0) {
            if (txtBuild.length() > 0) {
                txtBuild.append(" - ");
            }

            txtBuild.append(ApplianceCallSign);
        }

        if (BrigName != null && BrigName.length() > 0) {
            if (txtBuild.length() > 0) {
                txtBuild.append(" - ");
            }

            txtBuild.append(BrigName);
        }

        return txtBuild.toString();
    }
}
