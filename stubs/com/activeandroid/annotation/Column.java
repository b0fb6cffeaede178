/*
 * Stand-in for the com.activeandroid ORM, written for this project from the app's calls: maps a
 * model field to a table column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Required here; the real one defaults to the field name.
     */
    String name();

    /** A second row with the same value is refused: its save() leaves getId() at -1. */
    boolean unique() default false;
}
