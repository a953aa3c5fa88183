/*
 * Error payload, with the "error" key read into errorMessage.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class Error {
    @SerializedName("errorDescription")
    public String errorDescription;
    @SerializedName("error")
    public String errorMessage;
}
