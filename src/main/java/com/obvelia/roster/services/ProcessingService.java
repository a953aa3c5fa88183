/*
 * Background service that keeps the local booking-type and menu-item tables in step with server
 * responses. It subscribes to the app-wide bus while alive. On each successful, non-empty response
 * it replaces the matching table on a ThreadPool thread inside one database transaction. onBind
 * returns null, so the service runs only when started and cannot be bound.
 */
package com.obvelia.roster.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.obvelia.roster.GApp;
import com.obvelia.roster.bus.BookingTypeResponseEvent;
import com.obvelia.roster.bus.MenuItemResponseEvent;
import com.obvelia.roster.model.BookingType;
import com.obvelia.roster.model.MenuItem;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.model.db.DbMenuItemType;
import com.obvelia.roster.utils.ThreadPool;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ProcessingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registration and the unregister in onDestroy bound the period in which the bus delivers
        // events to this instance.
        GApp.instance.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        GApp.instance.getBus().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void saveBookingTypes(final BookingTypeResponseEvent event) {
        if (event.isSuccess()) {
            final List<BookingType> list = event.getResult();
            // Failed, null or empty responses leave the stored table untouched rather than wiping
            // it.
            if (list != null && !list.isEmpty()) {
                // If the pool rejects the task, ThreadPool.execute only prints the exception and
                // this response is not stored.
                GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {

                    @Override
                    public void run() {
                        // Delete and inserts commit together. If any save throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back, so
                        // the old rows remain.
                        ActiveAndroid.beginTransaction();

                        try {
                            // Clearing first drops types the server no longer sends, which REPLACE
                            // on bookingTypeId alone would keep.
                            new Delete().from(DbBookingType.class).execute();

                            for (BookingType item : list) {
                                DbBookingType.createItem(item).save();
                            }

                            ActiveAndroid.setTransactionSuccessful();

                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void saveMenuItems(final MenuItemResponseEvent event) {
        if (event.isSuccess()) {
            final List<MenuItem> list = event.getResult();
            if (list != null && !list.isEmpty()) {
                GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {
                    @Override
                    public void run() {
                        ActiveAndroid.beginTransaction();

                        try {
                            new Delete().from(DbMenuItemType.class).execute();

                            // The loop index is stored as orderId so that loadActive returns items
                            // in the response's order.
                            for (int i = 0; i < list.size(); i++) {
                                DbMenuItemType.createItem(list.get(i), i).save();
                            }

                            ActiveAndroid.setTransactionSuccessful();

                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                });
            }
        }
    }
}
