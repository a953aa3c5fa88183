/*
 * Shared setError hook for form rows; the implementations shown clear the error on null or "".
 */
package com.obvelia.roster.view;

public interface ErrorInterface {
    void setError(String error);
}
