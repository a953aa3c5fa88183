/*
 * Offers hour and quarter-hour choices in an alert dialog and reports them through a
 * TimePickerDialog.OnTimeSetListener when OK is pressed. Each NumberPicker holds an index into its
 * displayed strings. getValue turns the selected index back into a number by parsing the string
 * shown. setTime goes the other way, converting a Date into indices and rounding the minutes up to
 * the next quarter.
 */
package com.obvelia.roster.calendar;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obvelia.roster.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time Picker
 */
public class TimePicker extends AlertDialog implements DialogInterface.OnClickListener {

    private final int MINUTES_STEP = 15;
    private NumberPicker mHours;
    private NumberPicker mMinutes;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public TimePicker(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.time_picker, null);

        setView(view);

        mHours = (NumberPicker) view.findViewById(R.id.hourPicker);
        mMinutes = (NumberPicker) view.findViewById(R.id.minutePicker);

        // The hours use step 1 from 0, so each index equals the hour, and setTime can pass an hour
        // directly as the index.
        build(mHours, 0, 23, 1);
        build(mMinutes, 0, 45, MINUTES_STEP);

        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this);
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        mTimeSetListener = onTimeSetListener;
    }

    private void build(NumberPicker numberPicker, int min, int max, int step) {
        final String[] values = getValues(min, max, step);
        // The picker range is indices from 0 to count − 1, and the labels come from
        // setDisplayedValues.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDisplayedValues(values);
    }

    private static String[] getValues(int min, int max, int step) {
        // The count is (max − min) / step + 1. For minutes this is 45 / 15 + 1 = 4, giving 00, 15,
        // 30 and 45.
        final String[] values = new String[((max - min) / step) + 1];
        for (int i = 0; i < values.length; i++) {
            final int value = min + i * step;
            values[i] = String.format("%02d", value);
        }
        return values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mTimeSetListener != null) {
            // The listener receives a null TimePicker, so it must use only the hour and minute
            // arguments.
            mTimeSetListener.onTimeSet(null, getValue(mHours), getValue(mMinutes));
        }
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);

        mHours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        int minutes = calendar.get(Calendar.MINUTE);
        // Rounds up to the next quarter: 07 becomes 15, and 50 becomes 60, which the next check
        // turns into 00 of the next hour.
        if (minutes % MINUTES_STEP != 0)
            minutes += (MINUTES_STEP - minutes % MINUTES_STEP);
        if (minutes > 45) {
            minutes = 0;
            // A time of 23:50 becomes 00:00, because the hour wraps to 0; the dialog holds no
            // date, so no day is added.
            mHours.setValue((calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        }
        // Converts minutes to an index, for example 30 / 15 = index 2.
        mMinutes.setValue(minutes / MINUTES_STEP);
    }

    private static int getValue(NumberPicker numberPicker) {
        // Index 2 of the minute picker maps to the string "30", which is parsed to 30.
        return Integer.parseInt(numberPicker.getDisplayedValues()[numberPicker.getValue()]);
    }
}
