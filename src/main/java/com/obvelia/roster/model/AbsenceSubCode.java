/*
 * Holds one sub-code under a parent code; toString returns the name, or Object's default text when
 * it is null or empty.
 */
package com.obvelia.roster.model;

import android.text.TextUtils;

public class AbsenceSubCode {
    public int parentId;
    public int id;
    public String name;
    public String description;
    public boolean mandatoryComment;

    @Override
    public String toString() {
        return !TextUtils.isEmpty(name) ? name : super.toString();
    }
}
