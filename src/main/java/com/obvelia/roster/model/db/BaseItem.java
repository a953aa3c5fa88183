/*
 * Base type giving Gson-mapped models a shared integer "id" key.
 */
package com.obvelia.roster.model.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseItem implements Serializable {

    @SerializedName("id")
    public int id;
}
