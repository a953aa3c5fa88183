/*
 * A custom action bar view holding a month label and a year label. setDate shows the given date's
 * full month name, in the default locale, and its numeric year. The calendar field is only a
 * scratch instance for reading the year.
 */
package com.obvelia.roster.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelia.roster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarToolbar extends RelativeLayout {

    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    private TextView mToolbarMonth;
    private TextView mToolbarYear;

    public CalendarToolbar(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Because this view is passed as the parent, the layout's views are attached to the
        // toolbar, and root is the toolbar itself, so the lookups find its children.
        final View root = inflater.inflate(R.layout.calendar_toolbar, this);

        mToolbarMonth = (TextView) root.findViewById(R.id.toolbarMonth);
        mToolbarYear = (TextView) root.findViewById(R.id.toolbarYear);
    }

    public void setDate(Date date) {
        calendar.setTime(date);
        mToolbarYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        mToolbarMonth.setText(mMonthFormat.format(date));
    }
}
