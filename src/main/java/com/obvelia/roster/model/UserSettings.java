/*
 * Plain settings object that Gson fills from JSON, each field bound by @SerializedName to a
 * lowerCamel key that differs from the field name.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class UserSettings {

    @SerializedName("employeeIsAnnualisedHours")
    public boolean EmployeeIsAnnualisedHours;

    @SerializedName("roundMinutes")
    public boolean RoundMinutes;

    @SerializedName("loginMessage")
    public String LoginMessage;

    @SerializedName("loginMessageAcknowledged")
    public boolean loginMessageAcknowledged;

    /**
     * Boxed Boolean, unlike the primitive flags above, stays null when the key is absent, so unset
     * can be told apart from false.
     */
    @SerializedName("displayDayViewVehicle")
    public Boolean DisplayDayViewVehicle;

    @SerializedName("displayCalendarLocationTab")
    public Boolean DisplayCalendarLocationTab;
}
