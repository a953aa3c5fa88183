/*
 * One message recipient: a row id, a user id, and the display name that getSenderName prefers over
 * the user id.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageRecipient implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("userDisplayName")
    public String userDisplayName;
    @SerializedName("userId")
    public int userId;
}
