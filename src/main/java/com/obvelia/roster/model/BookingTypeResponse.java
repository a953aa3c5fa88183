/*
 * Concrete list of BookingType, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class BookingTypeResponse extends ArrayList<BookingType> {
}
