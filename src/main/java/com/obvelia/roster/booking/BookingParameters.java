/*
 * Holds the filters and display flags passed between booking screens. It is Serializable so it can
 * travel in a fragment's argument Bundle, and Cloneable so each pager page can get its own copy to
 * change.
 */
package com.obvelia.roster.booking;

import com.obvelia.roster.model.AbsenceCode;
import com.obvelia.roster.model.AbsenceSubCode;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.Employee;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BookingParameters implements Serializable, Cloneable {
    public Date bookingStartDate;
    public Date bookingEndDate;
    public Integer rotaGroupId;
    public Integer rotaId;
    public Integer locationId;
    public boolean showSearch;
    public List<Employee> users;
    public boolean showHeader = true;
    public boolean showAddButton = true;
    public BookingItemType type = BookingItemType.All;
    public String shiftStartTime;
    public String shiftEndTime;
    public boolean showShiftInfoPane = false;
    public AbsenceCode absenceCode;
    public AbsenceSubCode absenceSubCode;
    public String title;

    @Override
    public BookingParameters clone() {
        try {
            return (BookingParameters) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Cannot be reached, since the class implements Cloneable; it only satisfies the
            // checked exception.
            throw new RuntimeException(e);
        }
    }
}
