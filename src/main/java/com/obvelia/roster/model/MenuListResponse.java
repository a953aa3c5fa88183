/*
 * Concrete list of MenuItem, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class MenuListResponse extends ArrayList<MenuItem> {
}
