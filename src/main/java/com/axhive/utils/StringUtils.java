package com.axhive.utils;

/**
 * String checks that treat null as empty.
 */
public class StringUtils {
    public static boolean isEmpty(String value) {
        // Whitespace-only strings count as not empty.
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
