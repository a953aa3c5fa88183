/*
 * A rota with its id, its name and a call sign.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class Rota {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("callSign")
    public String callSign;
}
