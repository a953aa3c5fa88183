/*
 * Concrete list of Rota, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class RotasResponse extends ArrayList<Rota> {
}
