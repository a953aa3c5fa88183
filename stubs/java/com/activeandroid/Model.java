/*
 * A small stand-in for ActiveAndroid's Model (com.activeandroid), written for this project, with
 * only the members the app calls. Table = class simple name, with an "Id" primary key.
 */
package com.activeandroid;

public abstract class Model {

    /** Row id; null until the row is saved or when it was not loaded from the table. */
    Long mId;

    public Model() {
    }

    /**
     * Inserts the row (a unique REPLACE column replaces an older row with the same value);
     * a row that already has an id is written back over that id. Returns the row id.
     */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }
}
