/*
 * A rota group with its id, its name and the id of its rota.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class RotaGroup {
    @SerializedName("id")
    public int id;
    @SerializedName("rotaId")
    public int rotaId;
    @SerializedName("name")
    public String name;
}
