/*
 * One booking as sent by the server, extending BaseItem and filled by Gson from the key named on
 * each field. It carries the booking code, sub-code, type and colour, who created it and when, the
 * employee, the start, end and return dates, and flags such as allowEdit and isBreachItem.
 */
package com.obvelia.roster.model;

import com.obvelia.roster.model.db.BaseItem;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Booking extends BaseItem {
    /**
     * Boxed Boolean fields stay null when the JSON omits them, so check for null before unboxing.
     */
    @SerializedName("allowEdit")
    public Boolean allowEdit;
    @SerializedName("bookingCode")
    public String bookingCode;
    @SerializedName("bookingCodeText")
    public String bookingCodeText;
    @SerializedName("bookingName")
    public String bookingName;
    @SerializedName("bookingSubCode")
    public String bookingSubCode;
    @SerializedName("bookingType")
    public BookingItemType bookingType;
    @SerializedName("colour")
    public String colour;
    @SerializedName("comment")
    public String comment;
    @SerializedName("createdBy")
    public String createdBy;
    @SerializedName("createdOn")
    public Date createdOn;
    /**
     * Primitive int fields fall back to 0 when their key is absent.
     */
    @SerializedName("employeeId")
    public int employeeId;
    @SerializedName("employeeName")
    public String employeeName;
    @SerializedName("endDate")
    public Date endDate;
    @SerializedName("isAnnualisedHours")
    public Boolean isAnnualisedHours;
    @SerializedName("isBreachItem")
    public Boolean isBreachItem;
    @SerializedName("mandatoryField")
    public String mandatoryField;
    @SerializedName("returnDate")
    public Date returnDate;
    @SerializedName("scaleBlockId")
    public int scaleBlockId;
    @SerializedName("scaleTypeId")
    public int scaleTypeId;
    @SerializedName("shiftCount")
    public int shiftCount;
    @SerializedName("startDate")
    public Date startDate;
    /**
     * startDate2 and startDate3 are separate keys, read independently of startDate.
     */
    @SerializedName("startDate2")
    public Date startDate2;
    @SerializedName("startDate3")
    public Date startDate3;
}
