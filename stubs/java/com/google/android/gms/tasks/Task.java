/*
 * A small stand-in for Play services' Task (com.google.android.gms.tasks), written for this
 * project, with only the members the app calls: an already finished task whose success listeners
 * are called on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }
}
