/*
 * Shows one booking, read from the fragment's arguments, with its dates, names and comment, and
 * styles breach items differently. The options menu offers delete, hidden for overtime bookings.
 * After a confirmation, the delete is sent to the web service and its result comes back as a bus
 * event. onBookingChangedResponse closes the screen after a successful delete. If the event
 * arrives while the fragment cannot handle events, it is kept and replayed in onResume.
 */
package com.obvelia.roster.booking;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.RequestResultResponse;
import com.obvelia.roster.utils.StringUtil;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.time.DateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingViewFragment extends BaseFragment {
    private Booking mItem;
    @Bind(R.id.date) TextView mDate;
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.title2) TextView mTitle2;
    @Bind(R.id.body) TextView mBody;
    @Bind(R.id.employee) TextView mEmployeeName;
    @Bind(R.id.createdLabel) TextView mCreatedLabel;
    @Bind(R.id.commentsLabel) TextView mCommentsLabel;
    /**
     * A delete result for this booking that arrived while events could not be handled; onResume
     * processes it.
     */
    private BookingChangedResponseEvent mUnhandledEvent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            setView(inflater.inflate(R.layout.booking_details, null));
            ButterKnife.bind(this, mRootView);

            // The Booking must have been stored under "params" by serializeParameters, or this
            // fails.
            mItem = (Booking) getArguments().getSerializable("params");

            mDate.setText(getBookingTitle(mItem));
            // A booking with no name hides the title line.
            mTitle.setVisibility(TextUtils.isEmpty(mItem.bookingName) ? View.GONE : View.VISIBLE);
            mTitle.setText(mItem.bookingName);
            String createdOnText = "";
            // The creation date is added only when it is known, as " - " plus the short date.
            if (mItem.createdOn != null)
                createdOnText = " - " + mCalendarUtils.dateShort.format(mItem.createdOn);
            mTitle2.setText(mItem.createdBy + createdOnText);

            // The comment is converted to HTML before display, and the comments label is shown
            // only when a comment exists.
            if (!TextUtils.isEmpty(mItem.comment)) {
                mCommentsLabel.setVisibility(View.VISIBLE);
                mBody.setText(Html.fromHtml(StringUtil.prepareToHtml(mItem.comment)));
            } else
                mBody.setText("");

            mEmployeeName.setText(mItem.employeeName);

            // Breach items replace the employee line with the breach header and hide the created
            // label, second title and comments label. With no colour, the text is red; otherwise
            // the colour string must be one Color.parseColor accepts, or it throws.
            if (mItem.isBreachItem){
                if (mItem.colour == null){
                    mDate.setTextColor(Color.RED);
                    mTitle.setTextColor(Color.RED);
                    mEmployeeName.setText(R.string.breach_header);
                    mCreatedLabel.setVisibility(View.GONE);
                    mTitle2.setVisibility(View.GONE);
                    mCommentsLabel.setVisibility(View.GONE);
                }
                else{
                    mDate.setTextColor(Color.parseColor(mItem.colour));
                    mTitle.setTextColor(Color.parseColor(mItem.colour));
                    Drawable circle = getContext().getResources().getDrawable(R.drawable.circle_any);
                    circle.setColorFilter(Color.parseColor(mItem.colour), PorterDuff.Mode.SRC_ATOP);
                    mEmployeeName.setText(R.string.breach_header);
                    mCreatedLabel.setVisibility(View.GONE);
                    mTitle2.setVisibility(View.GONE);
                    mCommentsLabel.setVisibility(View.GONE);
                }

            }
        }

        return mRootView;
    }

    /**
     * The pending delete request; clean cancels it.
     */
    private Call<RequestResultResponse> mDeleteCall;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reads the booking again from the arguments so that this check has mItem to test.
        mItem = (Booking) getArguments().getSerializable("params");

        getActivity().getMenuInflater().inflate(R.menu.booking_details, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Overtime bookings cannot be deleted from this screen.
        if(mItem.bookingType == BookingItemType.Overtime)
            menu.findItem(R.id.delete).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.delete) {
            deleteItemWithConfirmation(mItem);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void serializeParameters(Booking item) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("params", item);
        setArguments(bundle);
    }

    @Override
    public void updateToolbar() {
        setCustomTitle(getString(R.string.booking_details));
    }


    private final void deleteItemWithConfirmation(final Booking item) {
        // The booking's date text is the dialog title. deleteItem runs only through the Runnable
        // handed to showConfirmation.
        showConfirmation(getBookingTitle(item), getString(R.string.delete_booking_confirmation), new Runnable() {
            @Override
            public void run() {
                deleteItem(item);
            }
        });
    }


    /**
     * Builds the date line. For a booking from 09:00 to 17:00 on one day, it gives the short start
     * date, " - ", and the end as a short time. For different days, both parts are short dates.
     * With only one date known, only that date appears. With none, the result is empty.
     */
    private String getBookingTitle(Booking item) {
        final StringBuilder builder = new StringBuilder();
        boolean datesEqual = false;

        if (item.startDate != null && item.endDate != null)
            datesEqual = DateUtils.isSameDay(item.startDate, item.endDate);

        if (item.startDate != null)
            builder.append(mCalendarUtils.dateShort.format(item.startDate));

        if (item.endDate != null) {
            if (builder.length() != 0)
                builder.append(" - ");

            if (!datesEqual)
                builder.append(mCalendarUtils.dateShort.format(item.endDate));
            else
                builder.append(mCalendarUtils.timeShort.format(item.endDate));
        }
        return builder.toString();
    }


    @Override
    protected void clean() {
        super.clean();

        if (mDeleteCall != null) {
            mDeleteCall.cancel();
            mDeleteCall = null;
        }
    }

    public void deleteItem(final Booking item) {
        showProgress();

        // The result reaches the screen through the bus: on success, the Deleted event posted here
        // is what onBookingChangedResponse uses to close the screen.
        final Call<RequestResultResponse> responseCall = getManager().getWebServices().bookingDelete(item.bookingType.getValue(), item.id);
        mDeleteCall = responseCall;

        responseCall.enqueue(new Callback<RequestResultResponse>() {
            @Override
            public void onResponse(Call<RequestResultResponse> call, Response<RequestResultResponse> response) {
                // On success, progress stays visible until onBookingChangedResponse receives the
                // Deleted event and hides it.
                if (response.isSuccessful()){

                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, ""));
                    GApp.instance.getBus().post(new ResultDisplayEvent(response.body() != null ? response.body().message : "", false));
                }else {
                    // An error is shown as an alert here instead of being posted.
                    final BookingChangedResponseEvent errorEvent = new BookingChangedResponseEvent(item, ItemActionType.Deleted, response);
                    // The event is built only to read its error text. Nothing is posted, so the
                    // screen stays open.
                    showAlert(errorEvent.getError());
                    hideProgress();
                }

            }

            @Override
            public void onFailure(Call<RequestResultResponse> call, Throwable t) {
                // A cancelled call, for example one stopped by clean, reports nothing.
                if (!call.isCanceled()) {
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, t.getLocalizedMessage()));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a delete result that arrived while events could not be handled.
        if (mUnhandledEvent != null) {
            onBookingChangedResponse(mUnhandledEvent);
        }
    }

    @Subscribe
    public void onBookingChangedResponse(BookingChangedResponseEvent event) {
        // Reacts only to Deleted events for the booking shown here, matched by id.
        if (event != null && mItem != null && event.item.id == mItem.id && event.actionType.equals(ItemActionType.Deleted)) {
            // The event is stored first and cleared only when it can be handled now; otherwise it
            // waits for onResume.
            mUnhandledEvent = event;
            if (isCanHandleEvents()) {
                mUnhandledEvent = null;
                hideProgress();
                // Only a successful delete closes the screen by popping the back stack. A failed
                // one just hides the progress.
                if (event.isSuccess())
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
