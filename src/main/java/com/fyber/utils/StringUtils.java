/*
 * Tells whether a string has at least one character; null counts as empty.
 */
package com.fyber.utils;

public final class StringUtils {
    public static boolean notNullNorEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
