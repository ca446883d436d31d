/*
 * Null-tolerant text checks: empty means null or zero length, and blank also covers text made only
 * of whitespace.
 */
package com.belbeza.lucid.mobile.core.utils;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence cs) {
        // String.trim removes characters up to U+0020, so a string of spaces and tabs is blank,
        // but a non-breaking space is not.
        return cs == null || cs.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }
}
