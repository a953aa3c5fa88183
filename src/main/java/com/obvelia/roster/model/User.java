/*
 * A user account record: id, username, email, linked employee id and display name.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("id")
    public int id;
    @SerializedName("username")
    public String username;
    @SerializedName("email")
    public String email;
    @SerializedName("employeeId")
    public int employeeId;
    @SerializedName("userDisplayName")
    public String userDisplayName;
}
