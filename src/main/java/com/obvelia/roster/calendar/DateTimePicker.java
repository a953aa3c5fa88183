/*
 * Shows a month calendar in an alert dialog and reports the chosen day through a
 * DatePickerDialog.OnDateSetListener. Tapping a day commits that day at once, while OK commits the
 * date last passed to setDate. The cached day, month and year drive which calendar cell is
 * highlighted. A single shared Calendar is reset with setTime before each use, both for the
 * highlight comparison and for splitting a date into fields.
 */
package com.obvelia.roster.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvelia.roster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar Picker
 */
public class DateTimePicker extends AlertDialog implements DialogInterface.OnClickListener {

    private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    private final SimpleDateFormat mYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    /**
     * Shared scratch calendar used by setDate, the cell binder and onDateSetInternal; each of them
     * calls setTime before reading any field, so none of them depends on its previous contents.
     */
    private final Calendar mCalendar = Calendar.getInstance(Locale.getDefault());

    private TextView mTxtMonth;
    private TextView mTxtYear;
    /**
     * The three cached fields are taken from Calendar, so mMonth is zero-based: for example, March
     * is stored as 2.
     */
    private int mMonth;
    private int mYear;
    private int mDay;

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private Date mDate;
    private CalendarView mCalendarView;

    public DateTimePicker(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.calendar_picker, null);

        setView(view);

        mCalendarView = (CalendarView) view.findViewById(R.id.calendar);
        mTxtMonth = (TextView) view.findViewById(R.id.month);
        mTxtYear = (TextView) view.findViewById(R.id.year);

        // This must come after mCalendarView is assigned, because setDate calls into the calendar
        // view.
        setDate(new Date());

        mCalendarView.setCalendarController(new CalendarController() {
            @Override
            public void onDateChanged(Date date) {
                updateTitle(date);
            }

            @Override
            public void onBindViewHolder(CalendarView.CalendarViewHolder holder, int position, final CalendarView.CalendarItem item) {
                mCalendar.setTime(item.date);
                // All three fields are compared, so only the exact selected date is filled, not
                // the same day number in another month or year.
                if (mCalendar.get(Calendar.DAY_OF_MONTH) == mDay && mCalendar.get(Calendar.MONTH) == mMonth && mCalendar.get(Calendar.YEAR) == mYear) {
                    holder.titleBackground.setFillColor(getContext().getResources().getColor(R.color.rosterOrangeColor));
                } else {
                    // The fill is set on every bind, so a holder that showed the selected date
                    // earlier loses the highlight when it is bound to another date.
                    holder.titleBackground.setFillColor(null);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a cell commits and closes straight away, with no OK needed.
                        onDateSetInternal(item.date);
                        DateTimePicker.this.dismiss();
                    }
                });
            }
        });

        // Both buttons call this class's onClick, which acts only on the positive button.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this);
    }

    private void updateTitle(Date date) {
        mTxtMonth.setText(mMonthFormat.format(date));
        mTxtYear.setText(mYearFormat.format(date));
    }

    /**
     * The listener receives a null DatePicker, so listeners must not use that argument; the month
     * is passed zero-based, as Calendar gives it.
     */
    private void onDateSetInternal(Date date) {
        setDate(date);
        if (mOnDateSetListener != null) {
            mCalendar.setTime(date);
            mOnDateSetListener.onDateSet(null, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }

    public void setDate(Date date) {
        mDate = date;
        mCalendar.setTime(date);
        this.mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        this.mYear = mCalendar.get(Calendar.YEAR);
        this.mMonth = mCalendar.get(Calendar.MONTH);
        mCalendarView.setDate(date);
        // This redraws the cells so the highlight moves to the new mDay, mMonth and mYear.
        mCalendarView.invalidateDates();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Commits the initial date, or the date from the last setDate call.
            onDateSetInternal(mDate);
        }
    }
}
