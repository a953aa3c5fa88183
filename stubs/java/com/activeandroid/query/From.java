/*
 * A small stand-in for ActiveAndroid's From (com.activeandroid.query), written for this project,
 * with only the members the app calls. Arguments are bound as selection args, never concatenated.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Booleans are bound as 1/0, the way they are stored. */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            mArgs[i] = String.valueOf(arg);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Runs the query. A Delete returns null. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(mType);
        if (mDelete) {
            info.database().delete(info.getTableName(), mWhere, mArgs);
            return null;
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = info.database().query(info.getTableName(), null, mWhere, mArgs, null, null, mOrderBy);
        try {
            while (cursor.moveToNext()) {
                rows.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
