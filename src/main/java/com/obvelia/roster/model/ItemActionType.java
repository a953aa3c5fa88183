/*
 * Three actions on an item: inserted, updated or deleted.
 */
package com.obvelia.roster.model;

public enum ItemActionType {
    Inserted, Updated, Deleted
}
