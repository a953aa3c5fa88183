package com.obvelia.roster.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One scale type for the "other" choice of a scale-leave booking. The spinner shows toString().
 */
public class ScaleType {
    @SerializedName("id")
    public int id;
    @SerializedName("text")
    public String text;

    /**
     * Falls back to Object.toString() when text is null or empty.
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(text) ? text : super.toString();
    }
}
