/*
 * Login reply. sessionKey is read from either "access_token" or "SessionKey", alongside the token
 * type, employee id and user display name.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName(value = "access_token", alternate = {"SessionKey"})
    public String sessionKey;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("EmployeeId")
    public int employeeId;
    @SerializedName("UserDisplayName")
    public String userDisplayName;
}
