/*
 * A compound view that shows a caption, a date text and a time text, and keeps one Date, where
 * null means no value has been chosen. Tapping the date or time area opens DateTimePicker or
 * TimePicker. The two listeners merge the picked part into the current date and pass the result to
 * setDateTime, which updates the texts and their visibility. Errors are shown in an ErrorView and
 * are cleared when a picker opens or a date is set. The enableTime flag controls both the time
 * text's visibility and whether time taps do anything.
 */
package com.obvelia.roster.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.R;
import com.obvelia.roster.utils.CalendarUtils;
import com.obvelia.roster.view.ErrorInterface;
import com.obvelia.roster.view.ErrorView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and Time View
 */
public class DateTimeView extends LinearLayout implements ErrorInterface {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.date)
    TextView mButtonDate;
    @Bind(R.id.time)
    TextView mButtonTime;

    @Bind(R.id.clockImage)
    ImageView clockImage;

    private Date mDate;
    private boolean enableTime = true;
    private boolean enableDayCount=false;

    /**
     * Supplies the formatter used for the date text.
     */
    protected final CalendarUtils mCalendarUtils = new CalendarUtils();
    private final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Keeps the time of day from the existing mDate and replaces only its date. When mDate is
     * null, it starts from today adjusted by setStartDay instead. For example, if mDate is 14:30
     * on 3 May and the user picks 10 June, the result is 10 June, with the time of day derived
     * from 14:30 through setMinutesByStep.
     */
    private final DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(mDate == null ? new Date() : mDate);
            if (mDate == null)
                CalendarUtils.setStartDay(calendar);
            else
                calendar = CalendarUtils.setMinutesByStep(calendar,15);
            // The picked fields are set last, so they override whatever date the base calendar
            // held. The picker's month is zero-based, which matches Calendar.MONTH.
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            setDateTime(calendar.getTime());
        }
    };

    /**
     * Keeps the date from mDate, or today when mDate is null, and replaces only the hour and
     * minute. Seconds and milliseconds stay as they were in the base date.
     */
    private final TimePickerDialog.OnTimeSetListener mTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(mDate == null ? new Date() : mDate);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            setDateTime(calendar.getTime());
        }
    };
    private ErrorView mErrorView;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.date_time, this);
        // Binding must happen before any of the annotated fields are used below.
        ButterKnife.bind(this, this);
        mErrorView = (ErrorView) findViewById(R.id.errorView);
        // Both texts are filled with the current moment before setDateTime(null) makes them
        // INVISIBLE, so the layout reserves space for real content.
        mButtonDate.setText(mCalendarUtils.dateSimpleFormatWithDayOfWeekNoSeparatorsNoTime.format(new Date()));
        mButtonTime.setText(mTimeFormatter.format(new Date()));

        setDateTime(null);

        // The TypedArray is recycled even if reading it throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DateTimeView, 0, 0);
        try {
            String title = ta.getString(R.styleable.DateTimeView_caption);
            if (!TextUtils.isEmpty(title))
                setTitle(title);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Passing a null Boolean throws a NullPointerException when it is unboxed. The flag is also
     * read later by setDateTime and onTimeClick.
     */
    public void showTime(Boolean isShow) {
        if (isShow) {
            mButtonTime.setVisibility(View.VISIBLE);
            clockImage.setVisibility(View.VISIBLE);
            enableTime = true;
        } else {
            mButtonTime.setVisibility(View.GONE);
            clockImage.setVisibility(View.GONE);
            enableTime = false;
        }
    }



    /**
     * A null date hides both texts but keeps their space (INVISIBLE), except a time that showTime
     * turned off, which stays GONE. A non-null date clears any error shown.
     */
    public void setDateTime(Date date) {
        mDate = date;

        if (mDate != null) {



            mButtonDate.setText(mCalendarUtils.dateSimpleFormatWithDayOfWeekNoSeparatorsNoTime.format(mDate));
            mButtonTime.setText(mTimeFormatter.format(date).toUpperCase());
            mButtonDate.setVisibility(View.VISIBLE);
            if (enableTime)
                mButtonTime.setVisibility(View.VISIBLE);
            else
                mButtonTime.setVisibility(View.GONE);
            setError(null);
        } else {
            mButtonDate.setVisibility(View.INVISIBLE);
            mButtonTime.setVisibility(enableTime ? View.INVISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @OnClick(R.id.dateView)
    public void onDateClick() {
        // Any error is cleared as soon as the picker opens, whether or not a date is then chosen.
        setError(null);
        DateTimePicker dateTimePicker = new DateTimePicker(getContext());
        // The picker opens on the current value, or on today when none is set.
        dateTimePicker.setDate(mDate == null ? new Date() : mDate);
        dateTimePicker.setOnDateSetListener(mDatePickerListener);
        dateTimePicker.setCancelable(true);
        dateTimePicker.show();
    }

    @OnClick(R.id.timeView)
    public void onTimeClick() {
        // Taps on the time area do nothing after showTime(false).
        if (enableTime) {
            setError(null);
            TimePicker timePicker = new TimePicker(getContext());
            timePicker.setCancelable(true);
            timePicker.setTime(mDate == null ? new Date() : mDate);
            timePicker.setOnTimeSetListener(mTimePickerListener);
            timePicker.show();
        }
    }

    /**
     * Returns the stored Date instance itself, or null if no value has been chosen.
     */
    public Date getDateTime() {
        return mDate;
    }

    @Override
    public void setError(String error) {
        mErrorView.setError(error);
    }
}
