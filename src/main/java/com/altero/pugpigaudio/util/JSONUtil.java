package com.altero.pugpigaudio.util;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers that do not throw. */
public class JSONUtil {
    private JSONUtil() {
    }

    /** Puts the value; a null key or a value JSON cannot hold (NaN, infinity) is skipped. Returns the object. */
    public static JSONObject put(JSONObject json, String key, Object value) {
        if (json == null || key == null) return json;
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // Left unset
        }
        return json;
    }
}
