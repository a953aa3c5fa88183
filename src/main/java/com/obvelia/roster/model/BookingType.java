/*
 * One booking type entry: its id, menu and display names, and an active flag.
 */
package com.obvelia.roster.model;

public class BookingType {
    public int id;
    public String menuName;
    public String displayName;
    public boolean isActive;
}
