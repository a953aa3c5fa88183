/*
 * Caches booking types as ActiveAndroid table rows. createItem maps a BookingType into an unsaved
 * row, loadActive reads the active rows back in id order, and toString supplies a readable label.
 */
package com.obvelia.roster.model.db;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.obvelia.roster.model.BookingType;

import java.io.Serializable;
import java.util.List;

public class DbBookingType extends Model implements Serializable {

    public DbBookingType() {
        super();
    }

    /**
     * Unique with REPLACE: saving a row whose bookingTypeId already exists overwrites the old row
     * instead of failing.
     */
    @Column(name = "bookingTypeId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE,
            onDelete = Column.ForeignKeyAction.SET_NULL)
    public int bookingTypeId;

    @Column(name = "displayName")
    public String displayName;

    @Column(name = "isActive")
    public boolean isActive;

    @Column(name = "menuName")
    public String menuName;

    /**
     * Copies fields only; nothing is written until the caller invokes save().
     */
    public static DbBookingType createItem(BookingType type) {
        DbBookingType item = new DbBookingType();
        item.bookingTypeId = type.id;
        item.displayName = type.displayName;
        item.isActive = type.isActive;
        item.menuName = type.menuName;
        return item;
    }

    /**
     * Falls back in order. With displayName empty and menuName "Leave", this returns "Leave". With
     * both empty and id 12, it returns "12".
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else if (!TextUtils.isEmpty(menuName)) {
            return menuName;
        }

        return "" + bookingTypeId;
    }

    public static List<DbBookingType> loadActive() {
        // Ordered by server id, not by the order in which the rows were saved.
        return new Select().from(DbBookingType.class).where("isActive=?", true).orderBy("bookingTypeId").execute();
    }
}
