/*
 * A small stand-in for ActiveAndroid's Delete (com.activeandroid.query), written for this project,
 * with only the members the app calls.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
