/*
 * One balance row, with text and value both kept as strings.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

public class BalanceItem {
    @SerializedName("Text")
    public String text;
    @SerializedName("Value")
    public String value;
}
