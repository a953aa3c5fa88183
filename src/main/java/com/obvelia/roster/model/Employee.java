/*
 * Employee record whose display name, also used by toString, is built as "surname, forename -
 * callSign" from whichever parts are non-empty.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Employee implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("forename")
    public String forename;
    @SerializedName("surname")
    public String surname;
    @SerializedName("callSign")
    public String callSign;
    @SerializedName("isAnnualisedHours")
    public Boolean isAnnualisedHours;

    @Override
    public String toString() {
        return getDisplayName(this);
    }

    /**
     * Includes the call sign by default.
     */
    public static String getDisplayName(Employee employee){
        return getDisplayName(employee, true);
    }
    /**
     * Separators are added only after earlier text: surname "S", forename empty and call sign "C1"
     * give "S - C1", and three empty parts give "". employee must not be null.
     */
    public static String getDisplayName(Employee employee, boolean withCallSignPostfix){
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(employee.surname))
            name.append(employee.surname);

        if (!TextUtils.isEmpty(employee.forename)){
            if (name.length() != 0)
                name.append(", ");

            name.append(employee.forename);
        }

        if (withCallSignPostfix && !TextUtils.isEmpty(employee.callSign)){
            if (name.length() != 0)
                name.append(" - ");

            name.append(employee.callSign);
        }

        // trim removes spaces left at either end by the parts themselves.
        return name.toString().trim();
    }
}
