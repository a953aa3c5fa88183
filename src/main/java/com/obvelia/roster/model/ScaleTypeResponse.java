/*
 * Concrete list of ScaleType, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class ScaleTypeResponse extends ArrayList<ScaleType> {
}
