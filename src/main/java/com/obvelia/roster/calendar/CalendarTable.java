/*
 * Month grid widget. Six rows of seven day cells are inflated once and reused. setDate rebuilds a
 * 42-entry item list: the previous month's trailing days, the month's own days, then the next
 * month's leading days. invalidateDates binds item i to cell i, and onBindViewHolder sets each
 * cell's label and enabled state and decides whether the sixth row is hidden. onMeasure sets every
 * cell and weekday header to a seventh of the available width, and a subclass may override
 * onBindViewHolder to decorate cells after the base binding.
 */
package com.obvelia.roster.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.R;
import com.obvelia.roster.utils.CalendarUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CalendarTable extends LinearLayout {

    /**
     * Holds the six week rows that the constructor adds.
     */
    @Bind(R.id.calendarList)
    ViewGroup mCalendarList;

    /**
     * Holds one header label per weekday name; onMeasure sizes these labels along with the cells.
     */
    @Bind(R.id.calendarWeekDays)
    LinearLayout mCalendarWeekDays;

    /**
     * The date last passed to setDate, with its own day and time as given.
     */
    private Date mDate;
    /**
     * After setDate this holds exactly 42 items in grid order. At most 6 leading days plus 31 days
     * is 37, so trailing padding is always needed.
     */
    private List<CalendarView.CalendarItem> mItems = new ArrayList<>();
    /**
     * All 42 cell views in row-major order. Each view's tag is its CalendarViewHolder.
     */
    private List<View> mAllView = new ArrayList<>();
    /**
     * Last cell width applied. It stays zero until a measure pass gives a positive width.
     */
    private int mItemWidth;
    /**
     * Reused calendars, so setDate allocates none. cal is used only to pass each item's date
     * through CalendarUtils.setStartDay.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private final Calendar calendarPrevMonth = Calendar.getInstance(Locale.getDefault());
    private final Calendar calendarNextMonth = Calendar.getInstance(Locale.getDefault());
    private final Calendar cal = Calendar.getInstance(Locale.getDefault());


    /**
     * The layout must be inflated and bound first, because the header and the row loop both add
     * children to the bound containers.
     */
    public CalendarTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.calendar_table, this);
        ButterKnife.bind(this);

        loadDaysOfWeekList();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // 6 rows of 7 columns gives 42 cells, enough for any month.
        for (int i = 0; i < 6; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int j = 0; j < 7; j++) {
                // Inflated without a parent, so the cell gets default LinearLayout params from
                // addView. onMeasure later overwrites their width.
                View view = layoutInflater.inflate(R.layout.calendar_item, null);
                CalendarView.CalendarViewHolder viewHolder = new CalendarView.CalendarViewHolder(view);
                // The holder is kept in the tag so that onMeasure and invalidateDates can reach it
                // without looking up views again.
                view.setTag(viewHolder);
                row.addView(view);
                mAllView.add(view);
            }
            mCalendarList.addView(row);
        }

        // Starting on the current month means getDate is not null before a caller sets a date,
        // which CalendarView.setCalendarController relies on.
        setDate(new Date());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A seventh of the given size, truncated. For example, 1080 px gives 154 px per column,
        // leaving 2 px unused.
        int width = (int) (MeasureSpec.getSize(widthMeasureSpec) / 7.0f);
        // A zero width, such as from an unspecified spec, is skipped. The resize and second
        // measure run only when the width actually changes.
        if (width > 0 && mItemWidth != width) {
            mItemWidth = width;
            for (int i = 0; i < mAllView.size(); i++) {
                CalendarView.CalendarViewHolder holder = (CalendarView.CalendarViewHolder) mAllView.get(i).getTag();
                // Both the cell and its inner rootView are fixed to the column width.
                holder.itemView.getLayoutParams().width = mItemWidth;
                holder.rootView.getLayoutParams().width = mItemWidth;
            }

            for (int i = 0; i < mCalendarWeekDays.getChildCount(); i++) {
                mCalendarWeekDays.getChildAt(i).getLayoutParams().width = mItemWidth;
            }
            // The children were measured with the old widths above, so they are measured again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only the first column (positions 0, 7, 14, and so on) shows its left divider. Other cells
     * use INVISIBLE, so the divider's space is still kept.
     */
    protected void onBindViewHolder(CalendarView.CalendarViewHolder holder, int position, CalendarView.CalendarItem item) {
        holder.leftDivider.setVisibility(position % 7 == 0 ? VISIBLE : INVISIBLE);

        // An item with a day of 0 or less gets a blank label.
        if (item.day > 0) {
            holder.title.setText(String.valueOf(item.day));
        } else {
            holder.title.setText("");
        }

        // Days outside the shown month stay visible but are disabled.
        holder.itemView.setEnabled(item.currentMonth);

        // Index 35 is the first cell of the sixth row, and the whole row is hidden when that cell
        // is not in the current month. For example, a 28-day month starting on Sunday fills
        // indices 0 to 27, so cell 35 holds a next-month day and the row is hidden.
        boolean hideLastRow = !(mItems.get(mAllView.size() - 7).currentMonth);

        if (hideLastRow && position >= (mAllView.size() - 7)) {
            holder.itemView.setVisibility(GONE);
        } else {
            holder.itemView.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds one header label per name from getDaysOfWeek, in that order, uppercased with the
     * default locale.
     */
    private void loadDaysOfWeekList() {
        for (String daysOfWeek : getDaysOfWeek()) {
            CalendarDayOfWeekViewHolder itemViewHolder = new CalendarDayOfWeekViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.calendar_day_of_week_item, null));
            itemViewHolder.mTitle.setText(daysOfWeek.toUpperCase());
            mCalendarWeekDays.addView(itemViewHolder.itemView);
        }
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Rebuilds all 42 items for the month containing date, then rebinds every cell.
     */
    public void setDate(Date date) {
        mDate = date;

        calendar.setTime(date);
        // The neighbouring months are taken from date before calendar is moved to day 1.
        // Calendar.add clamps the day, so 31 March minus one month gives the last day of February,
        // which is still the intended month.
        calendarPrevMonth.setTime(date);
        calendarPrevMonth.add(Calendar.MONTH, -1);
        calendarNextMonth.setTime(date);
        calendarNextMonth.add(Calendar.MONTH, 1);

        mItems.clear();

        // DAY_OF_WEEK counts Sunday as 1, so the grid always starts on a Sunday.
        calendar.set(Calendar.DATE, 1);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        int previosMonthMaxDate = calendarPrevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // firstDay − 1 leading cells take the last days of the previous month. For example, if day
        // 1 is a Wednesday (firstDay 4) after a 30-day month, the leading cells are days 28, 29
        // and 30.
        for (int i = 1; i < firstDay; i++) {
            CalendarView.CalendarItem calendarItem = new CalendarView.CalendarItem();
            calendarItem.day = previosMonthMaxDate - firstDay + i + 1;
            calendarPrevMonth.set(Calendar.DATE, calendarItem.day);
            calendarItem.date = calendarPrevMonth.getTime();
            mItems.add(calendarItem);
        }

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= maxDays; i++) {
            CalendarView.CalendarItem calendarItem = new CalendarView.CalendarItem();
            calendarItem.day = i;
            calendarItem.currentMonth = true;
            calendar.set(Calendar.DATE, calendarItem.day);
            calendarItem.date = calendar.getTime();
            mItems.add(calendarItem);
        }

        int nextDate = 1;
        // Pads with day 1, 2, and so on of the next month until there are 42 cells. For example, 3
        // leading days plus 31 days leaves 8 trailing days.
        while (mItems.size() < 42) {
            CalendarView.CalendarItem calendarItem = new CalendarView.CalendarItem();
            calendarItem.day = nextDate;
            calendarNextMonth.set(Calendar.DATE, calendarItem.day);
            calendarItem.date = calendarNextMonth.getTime();
            mItems.add(calendarItem);
            nextDate++;
        }


        // Every item date, including neighbour-month days, is passed through
        // CalendarUtils.setStartDay before binding.
        for (CalendarView.CalendarItem calendarItem : mItems) {
            cal.setTime(calendarItem.date);
            calendarItem.date = CalendarUtils.setStartDay(cal).getTime();
        }

        invalidateDates();
    }

    /**
     * Rebinds every cell from the current items without rebuilding them. The view is made VISIBLE
     * first, and onBindViewHolder may then set the same view to GONE in the sixth row.
     */
    public void invalidateDates() {
        for (int i = 0; i < mAllView.size(); i++) {
            if (i < mItems.size()) {
                mAllView.get(i).setVisibility(VISIBLE);
                onBindViewHolder((CalendarView.CalendarViewHolder) mAllView.get(i).getTag(), i, mItems.get(i));
            } else {
                mAllView.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * getShortWeekdays has an empty entry at index 0 and Sunday at index 1, so dropping the empty
     * entries gives seven names starting with Sunday, matching the grid's columns.
     */
    private String[] getDaysOfWeek() {
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] weekDays = dfs.getShortWeekdays();

        List<String> values = new ArrayList<>();
        for (int i = 0; i < weekDays.length; i++) {
            if (!TextUtils.isEmpty(weekDays[i])) {
                values.add(weekDays[i]);
            }
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * Here it only looks up the title label of a header view; no RecyclerView is involved.
     */
    public static class CalendarDayOfWeekViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        public CalendarDayOfWeekViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
