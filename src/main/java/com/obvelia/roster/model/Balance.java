/*
 * One balances view: a header, rows of text and value, the date of the next booking, and an id
 * taken from the capitalised "Id" key.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Balance {
    @SerializedName("balanceList")
    public List<BalanceItem> balanceList;
    @SerializedName("dateOfNextBooking")
    public Date dateOfNextBooking;
    @SerializedName("headerText")
    public String headerText;
    @SerializedName("Id")
    public long id;
}
