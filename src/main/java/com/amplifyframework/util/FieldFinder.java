package com.amplifyframework.util;

import java.lang.reflect.Field;

/**
 * Field helpers.
 */
public final class FieldFinder {
    private FieldFinder() {}

    /**
     * Orders fields by name, then by declaring class name, then by type name. Those three are what
     * Field.equals compares, so the order is total, consistent with equals and the same on every run.
     */
    public static int compareFields(Field field1, Field field2) {
        // Negative, zero or positive as for String.compareTo, so this fits a Comparator or a sort.
        int result = field1.getName().compareTo(field2.getName());
        if (result == 0) {
            // Fields that share a name but are declared in different classes are told apart from
            // here on.
            result = field1.getDeclaringClass().getName().compareTo(field2.getDeclaringClass().getName());
        }
        if (result == 0) {
            // Only fields equal in name and declaring class name reach this step.
            result = field1.getType().getName().compareTo(field2.getType().getName());
        }
        return result;
    }
}
