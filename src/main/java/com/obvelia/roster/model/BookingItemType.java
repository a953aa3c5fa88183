/*
 * Represents a booking type as an int, with shared instances for the values 0 to 10 that getById
 * finds by value. An unknown id still yields a new instance, so every int maps to an object.
 * toString gives the bare number.
 */
package com.obvelia.roster.model;

import java.io.Serializable;

public class BookingItemType implements Serializable {
    public final static BookingItemType Standard= new BookingItemType(1);
    public final static BookingItemType ScaleLeave = new BookingItemType(2);
    public final static BookingItemType StaffCover = new BookingItemType(3);
    public final static BookingItemType Overtime = new BookingItemType(4);
    public final static BookingItemType PH = new BookingItemType(5);
    public final static BookingItemType TOIL = new BookingItemType(6);
    public final static BookingItemType Sickness = new BookingItemType(7);
    public final static BookingItemType ShiftAdjustment = new BookingItemType(8);
    public final static BookingItemType OnCall = new BookingItemType(9);
    public final static BookingItemType SelfRoster = new BookingItemType(10);
    public final static BookingItemType All = new BookingItemType(0);

    /**
     * getById scans this table in order, so a new constant is found only once it is added here.
     */
    private final static BookingItemType[] values = {Standard, ScaleLeave, StaffCover, Overtime, PH, TOIL, Sickness, ShiftAdjustment, OnCall, SelfRoster, All};

    private final int value;

    BookingItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BookingItemType getById(int id){
        for(BookingItemType item : values){
            if (id == item.value)
                return item;
        }

        // Example: getById(12) matches nothing and returns a new instance holding 12. equals is
        // not overridden, so this object, or any deserialized copy, is never == to a constant;
        // compare getValue() instead.
        return new BookingItemType(id);
    }

    @Override
    public String toString() {
        return "" + value;
    }
}
