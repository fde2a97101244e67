package com.altero.pugpigbolt.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lenient helpers over org.json: parse failures and missing values give null or an empty value
 * instead of a checked JSONException.
 */
public class JSONUtils {

    private JSONUtils() {}

    /** The object in {@code text}, or null when it is null, empty or not a JSON object. */
    public static JSONObject parse(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The array in {@code text}; an empty array when it is null, empty or not a JSON array. */
    public static JSONArray parseArray(String text) {
        if (text != null && !text.isEmpty()) {
            try {
                return new JSONArray(text);
            } catch (JSONException ignored) {
            }
        }
        return new JSONArray();
    }

    /** The string at {@code key}, or "" when it is absent or null. Numbers and booleans are given as text. */
    public static String string(JSONObject json, String key) {
        return string(json, key, "");
    }

    /** The string at {@code key}, or {@code fallback} when it is absent or null. */
    public static String string(JSONObject json, String key, String fallback) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) return fallback;
        Object value = json.opt(key);
        return value == null ? fallback : value.toString();
    }

    /** The string at {@code index}, or "" when it is out of range or null. */
    public static String string(JSONArray json, int index) {
        if (json == null || index < 0 || index >= json.length() || json.isNull(index)) return "";
        Object value = json.opt(index);
        return value == null ? "" : value.toString();
    }

    /** The integer at {@code key}, or {@code fallback} when it is absent or not a number. */
    public static int integer(JSONObject json, String key, int fallback) {
        if (json == null || key == null) return fallback;
        Object value = json.opt(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }

    /** The array at {@code index}, or an empty array when the element is missing or of another type. */
    public static JSONArray getJSONArray(JSONArray json, int index) {
        JSONArray value = json == null ? null : json.optJSONArray(index);
        return value != null ? value : new JSONArray();
    }

    /** The object at {@code key}, or null when it is missing or of another type. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /** The object at {@code key}, or an empty object when it is missing or of another type. */
    public static JSONObject optJSONObject(JSONObject json, String key) {
        JSONObject value = getJSONObject(json, key);
        return value != null ? value : new JSONObject();
    }

    /** Puts the value, turning the (only theoretical) JSONException into an IllegalArgumentException. */
    public static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Inserts {@code value} at {@code index}, moving later elements up by one. */
    public static JSONArray insert(JSONArray json, Object value, int index) {
        int length = json.length();
        if (index < 0 || index > length) throw new IndexOutOfBoundsException("index " + index + " length " + length);
        try {
            for (int i = length; i > index; i--) {
                json.put(i, json.get(i - 1));
            }
            json.put(index, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The elements as text, in order; empty for a null array. */
    public static ArrayList<String> getStringArrayList(JSONArray json) {
        ArrayList<String> result = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                if (!json.isNull(i)) result.add(json.opt(i).toString());
            }
        }
        return result;
    }

    /** The elements as text, in order; an empty array for a null array. */
    public static String[] toStringArray(JSONArray json) {
        return getStringArrayList(json).toArray(new String[0]);
    }

    /**
     * The elements, which must all be strings; otherwise (or for a null array) an
     * IllegalArgumentException with {@code errorMessage} is thrown.
     */
    public static String[] toStringArray(JSONArray json, String errorMessage) {
        if (json == null) throw new IllegalArgumentException(errorMessage);
        String[] result = new String[json.length()];
        for (int i = 0; i < json.length(); i++) {
            Object value = json.opt(i);
            if (!(value instanceof String)) throw new IllegalArgumentException(errorMessage);
            result[i] = (String) value;
        }
        return result;
    }

    public static Set<String> toStringSet(JSONArray json) {
        return toLinkedHashSet(json);
    }

    /** The elements as text, in order and without duplicates; empty for a null array. */
    public static LinkedHashSet<String> toLinkedHashSet(JSONArray json) {
        return new LinkedHashSet<>(getStringArrayList(json));
    }

}
