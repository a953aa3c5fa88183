/*
 * Concrete list type, so Gson can parse a JSON array of AdjustmentType.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class AdjustmentTypesResponse extends ArrayList<AdjustmentType> {
}
