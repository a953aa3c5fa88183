/*
 * Pairs an apiKey, a status code and messages with one IBookingItem.
 */
package com.obvelia.roster.model;

import java.util.List;

public class BookingItem {
    public String apiKey;
    public int statusCode;
    public List<String> messages;
    public IBookingItem iBookingItem;
}
