/*
 * Process-wide application object: onCreate stores itself in the static instance and builds the
 * shared Settings, event bus and thread pool, which screens reach through GApp.instance and the
 * getters. The getters return fields that are set only in onCreate, so they return null before it
 * runs. Routing after sign-in reads Settings: getNextAuthorizationScreen picks a screen from the
 * stored registration, and isUserAuthorised checks the stored session key. The other helpers wrap
 * system services for network state, screen size and the soft keyboard.
 */
package com.obvelia.roster;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.activeandroid.ActiveAndroid;
import com.obvelia.roster.activities.AcExternalSignIn;
import com.obvelia.roster.activities.AcRegistration;
import com.obvelia.roster.activities.AcSignIn;
import com.obvelia.roster.model.db.DbBookingType;
import com.obvelia.roster.model.db.DbMenuItemType;
import com.obvelia.roster.utils.ThreadPool;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class GApp extends Application
{
    /**
     * Set in onCreate and never cleared, so code that runs before Application.onCreate sees null
     * here.
     */
    public static GApp instance;

    private Settings mSettings;
    private Bus mBus;
    private ThreadPool mThreadPool;

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        mSettings = new Settings(this);
        // Accepts posts from any thread but delivers on the main thread, so subscribers such as
        // activities can touch views directly.
        mBus = new MainThreadBus();
        mThreadPool = new ThreadPool();

        // Sets up ActiveAndroid's database with exactly these two model classes.
        ActiveAndroid.initialize(this, DbBookingType.class, DbMenuItemType.class);
    }

    public Bus getBus()
    {
        return mBus;
    }

    public Settings getSettings()
    {
        return mSettings;
    }

    public ThreadPool getThreadPool()
    {
        return mThreadPool;
    }

    /**
     * Pixels per density-independent unit, e.g. 2.0 on an xhdpi screen.
     */
    public float getDPI()
    {
        return getResources().getDisplayMetrics().density;
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null
        // check; a network can also exist without being connected yet.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True while a session key is stored.
     */
    public boolean isUserAuthorised()
    {
        return mSettings.isRegistered();
    }

    /**
     * Registration while the device has none, then the external sign-in when the registration
     * names a resource, otherwise the username/password sign-in.
     */
    public Class<?> getNextAuthorizationScreen()
    {
        // An empty base URL means no registration has been stored, or clearAll wiped it. It is
        // also empty when the server sent a null or blank url. Example: a fresh install routes to
        // AcRegistration.
        if(TextUtils.isEmpty(mSettings.getBaseUrl()))
            return AcRegistration.class;

        // getResourceId defaults to an empty string, so length() has a value to test even when no
        // resource id was ever stored.
        if(mSettings.getResourceId().length() > 0)
            return AcExternalSignIn.class;

        return AcSignIn.class;
    }

    public boolean isTablet()
    {
        // Keeps only the size bits of screenLayout and compares them as numbers: SIZE_LARGE (3)
        // and SIZE_XLARGE (4) count as tablets, SIZE_NORMAL (2) does not.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void hideKeyboard(IBinder windowToken)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was shown.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    public void showKeyboard(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view should already have focus; EmployeeSelectorFragment requests focus first and
        // calls this after a short delay.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Events are delivered on the main thread. A post from the main thread is delivered at once;
     * a post from any other thread is handed to the main looper.
     */
    private static class MainThreadBus extends Bus
    {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadBus()
        {
            // ThreadEnforcer.ANY stops Otto from rejecting posts made off the main thread; the
            // override below moves their delivery to the main thread instead.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event)
        {
            // Comparing loopers tells whether the caller is on the main thread.
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                super.post(event);
            }
            else
            {
                // A background post is delivered only after the messages already queued on the
                // main looper, so its order relative to main-thread posts can change.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // MainThreadBus.super reaches Bus.post directly instead of going through
                        // this override again.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
