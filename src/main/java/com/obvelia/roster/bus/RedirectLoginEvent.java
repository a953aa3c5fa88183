/*
 * Empty marker event whose type alone is the message, with no payload.
 */
package com.obvelia.roster.bus;

public class RedirectLoginEvent {
}
