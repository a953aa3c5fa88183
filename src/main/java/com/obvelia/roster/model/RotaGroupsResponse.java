/*
 * Concrete list of RotaGroup, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class RotaGroupsResponse extends ArrayList<RotaGroup> {
}
