/*
 * A small stand-in for badoo's WeakHandler (com.badoo.mobile.util), written for this project, with
 * only the members the app calls: a thin wrapper over android.os.Handler. Posted runnables are held
 * strongly until they run or are removed.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    private final Handler mHandler;

    /** Bound to the looper of the creating thread. */
    public WeakHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("WeakHandler needs a thread with a Looper");
        }
        mHandler = new Handler(looper);
    }

    public final boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }
}
