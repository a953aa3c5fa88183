/*
 * Caches menu items as ActiveAndroid rows and keeps each item's position in the list it was saved
 * from. createItem maps one item, loadActive returns the active rows in that saved order, and
 * toString picks a label.
 */
package com.obvelia.roster.model.db;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.obvelia.roster.model.MenuItem;

import java.io.Serializable;
import java.util.List;

public class DbMenuItemType extends Model implements Serializable {

    public DbMenuItemType() {
        super();
    }

    /**
     * Unique with REPLACE: saving a row with an existing menuItemId overwrites that row.
     */
    @Column(name = "menuItemId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE,
            onDelete = Column.ForeignKeyAction.SET_NULL)
    public int menuItemId;

    @Column(name = "displayName")
    public String displayName;

    @Column(name = "isActive")
    public boolean isActive;

    @Column(name = "menuName")
    public String menuName;

    @Column(name = "orderId")
    public int orderId;

    /**
     * index becomes orderId, so the list order survives storage even though menuItemId need not
     * follow it. Item 0 of the list gets orderId 0.
     */
    public static DbMenuItemType createItem(MenuItem menuItem, int index) {
        DbMenuItemType item = new DbMenuItemType();
        item.menuItemId = menuItem.id;
        item.displayName = menuItem.displayName;
        item.isActive = menuItem.IsActive;
        item.menuName = menuItem.menuName;
        item.orderId = index;
        return item;
    }

    /**
     * Falls back from displayName to menuName to the numeric id. With both strings empty and id 7,
     * the result is "7".
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else if (!TextUtils.isEmpty(menuName)) {
            return menuName;
        }

        return "" + menuItemId;
    }

    public static List<DbMenuItemType> loadActive() {
        // Sorting by orderId restores the order of the list last passed to createItem.
        return new Select().from(DbMenuItemType.class).where("isActive=?", true).orderBy("orderId").execute();
    }
}
