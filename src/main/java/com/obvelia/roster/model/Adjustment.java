/*
 * Record of one adjustment that moves work from a source employee to a destination employee
 * between a start and an end date. It is tied to a location, a rota and a rota group, and carries
 * its type as typeId and typeName. Gson fills each field from the JSON key named in its
 * annotation.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Adjustment {
    @SerializedName("comment")
    public String comment;
    @SerializedName("createdBy")
    public String createdBy;
    /**
     * Int ids that are absent from the JSON stay at 0.
     */
    @SerializedName("destinationEmployeeId")
    public int destinationEmployeeId;
    @SerializedName("endDate")
    public Date endDate;
    @SerializedName("id")
    public int id;
    @SerializedName("locationId")
    public int locationId;
    @SerializedName("rotaGroupId")
    public int rotaGroupId;
    @SerializedName("rotaId")
    public int rotaId;
    @SerializedName("sourceEmployeeId")
    public int sourceEmployeeId;
    @SerializedName("startDate")
    public Date startDate;
    @SerializedName("typeId")
    public String typeId;
    @SerializedName("typeName")
    public String typeName;
}
