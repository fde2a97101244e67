package com.altero.pugpig.util;

/**
 * Older log entry point; same output as Log.log.
 */
public class Helper {
    public static void Log(String format, Object... args) {
        Log.log(format, args);
    }
}
