package com.altero.pugpig.util;

import java.util.IllegalFormatException;

/**
 * The Pugpig log: printf-style messages written to the Android log under the tag "Pugpig".
 */
public class Log {
    public static final String TAG = "Pugpig";

    public static void log(String format, Object... args) {
        android.util.Log.i(TAG, format(format, args));
    }

    /**
     * Formats like String.format; a format that does not match its arguments is logged as it
     * stands, followed by the arguments, instead of throwing.
     */
    static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) sb.append(' ').append(arg);
            return sb.toString();
        }
    }
}
