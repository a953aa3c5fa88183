/*
 * Login credentials, serialized under the keys grant_type, username and password.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class UserCredential {
    @SerializedName("grant_type")
    public String grant_type ;
    @SerializedName("username")
    public String username;
    @SerializedName("password")
    public String password;
}
