/*
 * One adjustment type from the server: its id, its name and a byLocation flag.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class AdjustmentType {
    @SerializedName("byLocation")
    public boolean byLocation;
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
