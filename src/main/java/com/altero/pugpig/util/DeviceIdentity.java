package com.altero.pugpig.util;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random identifier for this installation, made once and kept in the settings. It identifies
 * no person or hardware, and changes when the app's data is cleared.
 */
public class DeviceIdentity {

    static final String KEY = "com.altero.pugpig.util.DeviceIdentity";

    private static String cached;

    private DeviceIdentity() {}

    public static synchronized String deviceIdentity() {
        if (cached != null) return cached;
        SharedPreferences settings = UserDefaults.settings;
        String stored = settings == null ? null : settings.getString(KEY, null);
        if (stored == null || stored.isEmpty()) {
            stored = UUID.randomUUID().toString();
            if (settings != null) {
                settings.edit().putString(KEY, stored).commit();
            }
        }
        // Only a saved identity is kept for the process, so one made before the settings exist
        // is not reused after they do.
        if (settings != null) cached = stored;
        return stored;
    }
}
