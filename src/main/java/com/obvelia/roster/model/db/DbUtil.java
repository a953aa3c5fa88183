/*
 * Empties both cached lookup tables.
 */
package com.obvelia.roster.model.db;

import com.activeandroid.query.Delete;

public class DbUtil {

    public static void clearAllTables() {
        try {
            new Delete().from(DbBookingType.class).execute();
            new Delete().from(DbMenuItemType.class).execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
