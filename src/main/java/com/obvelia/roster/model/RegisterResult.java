/*
 * Registration reply describing the server to use. It holds its id, name, URL and access code, the
 * two-factor, auto-login and useOAUTH flags, and the ida client id, authority, resource id and
 * redirect URI. Every key is capitalised except useOAUTH and the ida ones.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class RegisterResult {
    @SerializedName("Id")
    public long id;
    @SerializedName("Name")
    public String name;
    @SerializedName("URL")
    public String url;
    @SerializedName("AccessCode")
    public String accessCode;
    @SerializedName("TwoFactorAuth")
    public boolean twoFactorAuth;
    @SerializedName("AutoLogin")
    public boolean autoLogin;
    @SerializedName("useOAUTH")
    public boolean useOAUTH;
    @SerializedName("idaClientID")
    public String idaClientID;
    @SerializedName("idaAuthority")
    public String idaAuthority;
    @SerializedName("idaResourceId")
    public String idaResourceId;
    @SerializedName("idaRedirectURI")
    public String idaRedirectURI;
}
