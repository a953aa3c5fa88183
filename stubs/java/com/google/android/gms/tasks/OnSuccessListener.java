/*
 * A small stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks), written for
 * this project, with only the members the app calls.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
