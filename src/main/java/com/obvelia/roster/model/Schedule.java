/*
 * One schedule entry. The location and rota names, time texts, vehicle contracts and appliance
 * call sign come from annotated JSON keys. The colours, Date times and the circle and bookings
 * flags below carry no annotation.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Schedule {
    @SerializedName("locationName")
    public String locationName;
    @SerializedName("rotaName")
    public String rotaName;
    @SerializedName("startTimeText")
    public String startTimeText;
    @SerializedName("endTimeText")
    public String endTimeText;
    @SerializedName("vehicleContracts")
    public List<VehicleContract> vehicleContracts;
    @SerializedName("applianceCallSign")
    public String applianceCallSign;

    /**
     * Unannotated fields are still filled under their own names by a default Gson if such keys
     * appear.
     */
    public String foregroundColour;
    public String cellBackgroundColour;
    public String circleBackgroundColour;
    public String circleBorderColour;
    public Date startTime;
    public Date endTime;
    public boolean hasCircle;
    public boolean hasBookings;
}
