/*
 * Month calendar that changes month on horizontal flings. A ViewFlipper holds at most two
 * CalendarTable pages, and the second is created on the first fling. After that, each fling flips
 * to the other page and sets it to the month one ahead of or behind the page that was showing. A
 * CalendarController receives every bound cell and every date change, and setting a controller
 * re-applies the current date so the controller learns the shown month at once.
 */
package com.obvelia.roster.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.view.ScheduleBackgroundView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends RelativeLayout implements GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;

    ViewFlipper mViewFlipper;
    /**
     * Never null after construction, because setCalendarController substitutes a default
     * CalendarController, whose methods do nothing, when given null.
     */
    private CalendarController mCalendarController = new CalendarController();
    /**
     * Scratch calendar for the month arithmetic in moveRight.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());

    /**
     * Every touch passes through the detector. This returns true only when the detector reports
     * the event as handled, which with this listener means a fling that changed the month; the
     * children then lose the rest of that gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Minimum width is seven columns of 44, multiplied by GApp.instance.getDPI().
        int minSize = (int) (7.0f * GApp.instance.getDPI() * 44.0f);

        setMinimumWidth(minSize);
        mViewFlipper = new ViewFlipper(context,null);
        addView(mViewFlipper);


        ButterKnife.bind(this);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if horizontal travel exceeds 50. Moving left moves forward a
                // month, moving right moves back, and velocity and vertical travel are ignored.
                float sensitvity = 50;
                boolean result = true;
                if ((e1.getX() - e2.getX()) > sensitvity) {
                    moveRight(true);
                } else if ((e2.getX() - e1.getX()) > sensitvity) {
                    moveRight(false);
                } else {
                    result = false;
                }
                return result;
            }
        });

        // The first page must exist before setCalendarController, which reads the date that the
        // page's constructor set.
        mViewFlipper.addView(createView());
        setCalendarController(new CalendarController());
    }

    /**
     * Passing null installs a default controller. The current page's date is then re-applied,
     * which rebinds the cells through the new controller and calls its onDateChanged.
     */
    public void setCalendarController(CalendarController calendarController) {
        mCalendarController = calendarController == null ? new CalendarController() : calendarController;
        CalendarTable calendarTable = (CalendarTable) mViewFlipper.getCurrentView();
        setDate(calendarTable.getDate());
    }

    /**
     * Each page forwards every bound cell to whichever controller is current when binding happens,
     * not the one present when the page was created.
     */
    private CalendarTable createView() {
        return new CalendarTable(getContext(), null) {
            @Override
            public void onBindViewHolder(CalendarViewHolder holder, int position, CalendarItem item) {
                super.onBindViewHolder(holder, position, item);
                mCalendarController.onBindViewHolder(holder, position, item);
            }
        };
    }

    /**
     * Only the visible page is updated. The other page keeps its old month until a fling sets it.
     */
    public void setDate(Date date) {
        CalendarTable calendarTable = (CalendarTable) mViewFlipper.getCurrentView();
        calendarTable.setDate(date);
        mCalendarController.onDateChanged(date);
    }

    /**
     * Creates the second page lazily on the first fling, then moves the date of the page that was
     * showing one month on and writes it to the page now shown. For example, while March is
     * showing, a left swipe flips to the other page and sets it to April.
     */
    private void moveRight(boolean rightMove) {

        if (mViewFlipper.getChildCount() == 1) {
            mViewFlipper.addView(createView());
        }

        // Must be read before the flip, because afterwards getCurrentView is the other page, whose
        // date may be out of date.
        Date nowDate = ((CalendarTable) mViewFlipper.getCurrentView()).getDate();


        calendar.setTime(nowDate);

        // With two pages, showNext and showPrevious both land on the other page.
        if (rightMove) {
            mViewFlipper.showNext();
        } else {
            mViewFlipper.showPrevious();
        }

        // Calendar.add clamps the day, so 31 January plus one month gives the last day of
        // February, still the intended month.
        calendar.add(Calendar.MONTH, rightMove ? 1 : -1);

        setDate(calendar.getTime());
    }


    /**
     * Looks up a cell's sub-views once. CalendarTable keeps the holder as the cell view's tag and
     * passes it to the bind methods.
     */
    public static class CalendarViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ScheduleBackgroundView titleBackground;
        public ScheduleBackgroundView stateView;
        public View leftDivider;
        public View rootView;
        public View state;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            state = itemView.findViewById(R.id.state);
            titleBackground = (ScheduleBackgroundView) itemView.findViewById(R.id.titleBackground);
            stateView = (ScheduleBackgroundView) itemView.findViewById(R.id.state2);
            leftDivider = itemView.findViewById(R.id.leftDivider);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    /**
     * One grid cell. day is the day-of-month label, currentMonth marks the shown month's days, and
     * date is set by CalendarTable.setDate.
     */
    public static class CalendarItem {
        public Date date;
        public int day;
        public boolean currentMonth;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * Rebinds only the visible page, for example so a controller can redraw cell decorations
     * without changing month.
     */
    public void invalidateDates() {
        ((CalendarTable) mViewFlipper.getCurrentView()).invalidateDates();
    }
}
