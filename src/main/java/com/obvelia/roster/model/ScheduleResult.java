/*
 * A schedule view: a header, the employee and location button labels, and the list of Schedule
 * entries to show.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleResult {
    @SerializedName("headerText")
    public String headerText;
    @SerializedName("employeeButtonText")
    public String employeeButtonText;
    @SerializedName("locationButtonText")
    public String locationButtonText;
    @SerializedName("scheduleList")
    public List<Schedule> scheduleList;
}
