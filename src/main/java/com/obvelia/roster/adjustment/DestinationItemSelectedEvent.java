/*
 * Bus message with the item picked in a destination step; null marks an empty list.
 */
package com.obvelia.roster.adjustment;

public class DestinationItemSelectedEvent {
    public final Object item;

    public DestinationItemSelectedEvent(Object item){
        this.item = item;
    }
}
