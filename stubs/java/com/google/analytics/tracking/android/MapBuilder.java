/*
 * STAND-IN (stubs/): Google Analytics SDK v3 for Android (libGoogleAnalyticsServices.jar), which was
 * never published to Maven. Only the members the code calls, with their real names. Hits are
 * written to the Android log (tag "GAv3-StandIn"); nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : Long.toString(value));
        return builder;
    }

    public MapBuilder set(String key, String value) {
        if (value != null) map.put(key, value);
        else map.remove(key);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
