/*
 * Part of a small stand-in for ActiveAndroid (com.activeandroid), written for this project: the
 * table layout of a Model class, read from its @Column fields, used by Model and the queries.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    private static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mColumns = new ArrayList<>();
    private volatile boolean mCreated;

    public static TableInfo of(Class<? extends Model> type) {
        synchronized (sTables) {
            TableInfo info = sTables.get(type);
            if (info == null) {
                info = new TableInfo(type);
                sTables.put(type, info);
            }
            return info;
        }
    }

    static void resetAll() {
        synchronized (sTables) {
            for (TableInfo info : sTables.values()) {
                info.mCreated = false;
            }
        }
    }

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        mName = type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    sqlType(field);
                    field.setAccessible(true);
                    mFields.add(field);
                    mColumns.add(column.name().isEmpty() ? field.getName() : column.name());
                }
            }
        }
    }

    public String getTableName() {
        return mName;
    }

    /** The shared database, with this table created in it. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (!mCreated) {
            create(db);
        }
        return db;
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < mFields.size(); i++) {
            Column column = mFields.get(i).getAnnotation(Column.class);
            sql.append(", ").append(mColumns.get(i)).append(' ').append(sqlType(mFields.get(i)));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        db.execSQL(sql.append(')').toString());
        for (int i = 0; i < mFields.size(); i++) {
            if (mFields.get(i).getAnnotation(Column.class).index()) {
                String col = mColumns.get(i);
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + mName + "_" + col + " ON " + mName + " (" + col + ")");
            }
        }
        mCreated = true;
    }

    Long save(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                String col = mColumns.get(i);
                Class<?> t = field.getType();
                if (t == int.class) {
                    values.put(col, field.getInt(model));
                } else if (t == long.class) {
                    values.put(col, field.getLong(model));
                } else if (t == boolean.class) {
                    values.put(col, field.getBoolean(model) ? 1 : 0);
                } else if (t == double.class) {
                    values.put(col, field.getDouble(model));
                } else {
                    values.put(col, (String) field.get(model));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = database();
        if (model.mId == null) {
            // insertOrThrow throws when the insert fails, whereas ActiveAndroid's save uses insert
            // and keeps -1 as the id.
            model.mId = db.insertOrThrow(mName, null, values);
        } else {
            // A row that already has an id is written with REPLACE, which inserts it again if it
            // was deleted; ActiveAndroid's save updates by id, which changes nothing once the row
            // is gone.
            values.put(ID, model.mId);
            db.insertWithOnConflict(mName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return model.mId;
    }

    /** Builds a model from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            Model model = mType.getDeclaredConstructor().newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                int index = cursor.getColumnIndexOrThrow(mColumns.get(i));
                Class<?> t = field.getType();
                if (t == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (t == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (t == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else if (t == double.class) {
                    field.setDouble(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.isNull(index) ? null : cursor.getString(index));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only int, long, boolean, double and String are mapped, and any other column type throws,
     * already from the constructor; ActiveAndroid also maps further types such as boxed numbers
     * and dates.
     */
    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        } else if (t == double.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        }
        throw new IllegalArgumentException("Unsupported column type " + t + " of " + field);
    }
}
