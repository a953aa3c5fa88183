/*
 * Concrete list of User, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class UserSearchResponse extends ArrayList<User> {
}
