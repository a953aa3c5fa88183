/*
 * Holds only the "Message" string; ConfirmationData.parseFromString uses it as its second parse
 * shape.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class RequestResultResponse {
    @SerializedName("Message")
    public String message;
}
