package com.altero.pugpig.util;

/**
 * Small text helpers shared with the reader app.
 */
public class StringUtils {

    private StringUtils() {}

    /** At most the first {@code length} characters; null stays null. */
    public static String prefix(String text, int length) {
        if (text == null || length < 0 || text.length() <= length) return text;
        return text.substring(0, length);
    }

    /** The whole number in the text, or {@code defaultValue} when there is none. */
    public static long longFromString(String text, long defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }
}
