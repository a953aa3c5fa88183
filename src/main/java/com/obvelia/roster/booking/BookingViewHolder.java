/*
 * Holds the five text views of a booking row. They are looked up once per inflated row, so
 * rebinding a recycled row needs no findViewById.
 */
package com.obvelia.roster.booking;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvelia.roster.R;

/**
 * One row of the booking list (R.layout.booking_list_item). BookingFragment fills the fields.
 */
public class BookingViewHolder extends RecyclerView.ViewHolder {
    public TextView date;
    public TextView title;
    public TextView title2;
    public TextView bookingCode;
    public TextView employeeName;

    public BookingViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the row layout lacks, so a field can be null.
        date = (TextView) itemView.findViewById(R.id.date);
        title = (TextView) itemView.findViewById(R.id.title);
        title2 = (TextView) itemView.findViewById(R.id.title2);
        bookingCode = (TextView) itemView.findViewById(R.id.bookingCode);
        employeeName = (TextView) itemView.findViewById(R.id.employeeName);
    }
}
