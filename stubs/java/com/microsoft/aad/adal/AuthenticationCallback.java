/*
 * A small stand-in for Microsoft ADAL's AuthenticationCallback (com.microsoft.aad.adal), written for
 * this project, with only the members the app calls.
 */
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {

    void onSuccess(T result);

    void onError(Exception exc);
}
