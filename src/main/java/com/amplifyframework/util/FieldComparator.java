/*
 * Orders Field objects by passing each pair to FieldFinder.compareFields, through one shared
 * INSTANCE, since the private constructor allows no other.
 */
package com.amplifyframework.util;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Comparator that orders fields using FieldFinder's field ordering.
 */
public final class FieldComparator implements Comparator<Field> {
    public static final FieldComparator INSTANCE = new FieldComparator();

    private FieldComparator() {}

    @Override
    public int compare(Field field1, Field field2) {
        return FieldFinder.compareFields(field1, field2);
    }
}
