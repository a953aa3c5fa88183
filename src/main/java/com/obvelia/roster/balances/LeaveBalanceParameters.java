/*
 * Carries a balance id from a pager page to its detail fragment; Serializable so it fits in a
 * Bundle, with clone giving a shallow copy.
 */
package com.obvelia.roster.balances;

import java.io.Serializable;

public class LeaveBalanceParameters implements Serializable, Cloneable {
    public int id;

    @Override
    public LeaveBalanceParameters clone() {
        try {
            return (LeaveBalanceParameters) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
