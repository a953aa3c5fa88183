/*
 * Concrete list of Booking, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class BookingsResponse extends ArrayList<Booking>{
}
