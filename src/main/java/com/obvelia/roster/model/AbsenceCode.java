/*
 * Holds one absence code with its sub-codes and booking type; toString shows the name, or Object's
 * default text when the name is null or empty.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

import java.util.List;

public class AbsenceCode {
    public int id;
    public String description;
    public boolean isSickness;
    public String name;
    public List<AbsenceSubCode> subCodes;
    public BookingItemType bookingType;

    @Override
    public String toString() {
        return !TextUtils.isEmpty(name) ? name : super.toString();
    }
}
