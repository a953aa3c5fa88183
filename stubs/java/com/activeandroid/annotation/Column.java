/*
 * A small stand-in for ActiveAndroid's @Column (com.activeandroid.annotation), written for this
 * project, with only the members the app uses. onDelete is accepted but has no effect here (the
 * app has no foreign-key columns).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    enum ForeignKeyAction {
        NO_ACTION, SET_NULL
    }

    String name() default "";

    boolean index() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
