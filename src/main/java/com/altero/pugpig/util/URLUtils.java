package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * java.net.URL construction that gives null instead of throwing.
 */
public class URLUtils {

    private URLUtils() {}

    /** The URL, or null for null, empty or malformed text. */
    public static URL URLWithString(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return new URL(text.trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** {@code text} resolved against {@code base} (absolute text ignores the base); null when malformed. */
    public static URL URLWithString(String text, URL base) {
        if (base == null) return URLWithString(text);
        if (text == null) return null;
        try {
            return new URL(base, text.trim());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static boolean isFileURL(URL url) {
        return url != null && "file".equalsIgnoreCase(url.getProtocol());
    }
}
