/*
 * Wraps the unread message count, which stays 0 when the key is absent.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class MessagesUnreadCountResponse {
    @SerializedName("unreadCount")
    public int unreadCount;
}
