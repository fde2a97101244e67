package com.altero.pugpig.util;

/**
 * Log entry point used by the Pugpig product classes; same output as Log.log.
 */
public class PPLog {
    public static void Log(String format, Object... args) {
        Log.log(format, args);
    }
}
