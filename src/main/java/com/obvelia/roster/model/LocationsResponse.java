/*
 * Concrete list of Location, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class LocationsResponse extends ArrayList<Location> {
}
