/*
 * A small stand-in for ActiveAndroid (com.activeandroid), written for this project, with only the
 * members the app calls. One shared SQLite database ("roster.db") in the app's data folder.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "roster.db";

    private static Context sContext;
    private static final List<Class<? extends Model>> sModels = new ArrayList<>();
    private static SQLiteOpenHelper sHelper;
    private static volatile SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Remembers the context and the model classes. The database opens on first use and creates
     * the tables of these classes. Calling it again (a new Application) drops the old connection.
     */
    @SafeVarargs
    public static synchronized void initialize(Context context, Class<? extends Model>... models) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        sModels.clear();
        for (Class<? extends Model> model : models) {
            sModels.add(model);
        }
        if (sHelper != null) {
            try {
                sHelper.close();
            } catch (RuntimeException ignored) {
                // The old connection may already be gone.
            }
        }
        sHelper = null;
        sDatabase = null;
        TableInfo.resetAll();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = sDatabase;
        if (db != null) {
            return db;
        }
        synchronized (ActiveAndroid.class) {
            if (sDatabase == null) {
                if (sContext == null) {
                    throw new IllegalStateException("ActiveAndroid.initialize has not been called");
                }
                sHelper = new SQLiteOpenHelper(sContext, DATABASE_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // Tables are created below, for every registered model.
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                SQLiteDatabase opened = sHelper.getWritableDatabase();
                for (Class<? extends Model> type : sModels) {
                    TableInfo.of(type).create(opened);
                }
                sDatabase = opened;
            }
            return sDatabase;
        }
    }
}
