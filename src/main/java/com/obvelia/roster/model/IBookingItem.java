/*
 * Empty class with only a public no-argument constructor.
 */
package com.obvelia.roster.model;

public class IBookingItem {

    public IBookingItem() {}
}
