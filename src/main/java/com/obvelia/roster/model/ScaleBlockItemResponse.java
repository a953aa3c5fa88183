/*
 * Concrete list of ScaleBlockItem, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class ScaleBlockItemResponse extends ArrayList<ScaleBlockItem> {
}
