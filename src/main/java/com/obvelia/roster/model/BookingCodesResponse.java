/*
 * Concrete list of AbsenceCode, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class BookingCodesResponse extends ArrayList<AbsenceCode> {
}
