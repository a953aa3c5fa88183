/*
 * A scale block option with its text, id and block count. toString shows the text, or Object's
 * default text when the text is null or empty.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ScaleBlockItem {
    @SerializedName("text")
    public String text;
    @SerializedName("id")
    public int id;
    @SerializedName("blockCount")
    public int blockCount;

    @Override
    public String toString() {
        return !TextUtils.isEmpty(text) ? text : super.toString();
    }
}
