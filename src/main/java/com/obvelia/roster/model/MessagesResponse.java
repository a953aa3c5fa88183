/*
 * Concrete list of Message, so Gson can parse a JSON array into it.
 */
package com.obvelia.roster.model;

import java.util.ArrayList;

public class MessagesResponse extends ArrayList<Message>{
}
