/*
 * A location with its id, its name and the id of its rota group.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("rotaGroupId")
    public int rotaGroupId;
}
