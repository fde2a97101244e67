package com.altero.pugpig.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Key-value settings over the app's SharedPreferences ({@link #settings}, set once at start-up).
 * Setters take (value, key) and are staged in this instance's editor; {@link #synchronize()}
 * saves them. Getters read the saved settings (staged values included once synchronized).
 *
 * <p>A {@link Dictionary} is saved as a JSON object of string lists: a list value keeps its
 * elements, any other value becomes a one-element list of its text. {@link #dictionaryForKey}
 * gives the lists back (as ArrayList of String); {@link #stringKeyValueDictionaryForKey} gives
 * the first text of each.
 */
public class UserDefaults {

    /** The shared settings; App assigns them before any UserDefaults is used. */
    public static SharedPreferences settings;

    private SharedPreferences.Editor editor;

    public UserDefaults() {}

    private SharedPreferences.Editor editor() {
        if (editor == null) editor = settings.edit();
        return editor;
    }

    public boolean boolForKey(String key) {
        return boolForKeyWithDefault(key, false);
    }

    public boolean boolForKeyWithDefault(String key, boolean defaultValue) {
        try {
            return settings.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int intForKey(String key) {
        try {
            return settings.getInt(key, 0);
        } catch (ClassCastException e) {
            return (int) longForKey(key);
        }
    }

    public long longForKey(String key) {
        Object value = settings.getAll().get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public float floatForKey(String key) {
        Object value = settings.getAll().get(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    /** The text saved at {@code key}, or null. */
    public String stringForKey(String key) {
        Object value = settings.getAll().get(key);
        return value == null ? null : value.toString();
    }

    public void setBool(boolean value, String key) {
        editor().putBoolean(key, value);
    }

    public void setInt(int value, String key) {
        editor().putInt(key, value);
    }

    public void setLong(long value, String key) {
        editor().putLong(key, value);
    }

    public void setFloat(float value, String key) {
        editor().putFloat(key, value);
    }

    /** Stages any value: null removes the key; a Dictionary is saved as described above. */
    public void setObject(Object value, String key) {
        SharedPreferences.Editor e = editor();
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Dictionary) e.putString(key, toJson((Dictionary) value).toString());
        else if (value instanceof Collection) e.putString(key, toJsonArray((Collection<?>) value).toString());
        else e.putString(key, value.toString());
    }

    public void removeObjectForKey(String key) {
        editor().remove(key);
    }

    /** The dictionary saved at {@code key} with list values, or null when there is none. */
    public Dictionary dictionaryForKey(String key) {
        JSONObject json = jsonObjectForKey(key);
        return json == null ? null : fromJson(json, false);
    }

    /** The dictionary saved at {@code key} with text values, or null when there is none. */
    public Dictionary stringKeyValueDictionaryForKey(String key) {
        JSONObject json = jsonObjectForKey(key);
        return json == null ? null : fromJson(json, true);
    }

    /** Saves the staged changes. */
    public void synchronize() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    private JSONObject jsonObjectForKey(String key) {
        String text = stringForKey(key);
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject toJson(Dictionary dictionary) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : dictionary.map.entrySet()) {
            Object value = entry.getValue();
            try {
                if (value instanceof Dictionary) json.put(entry.getKey(), toJson((Dictionary) value));
                else if (value instanceof Collection) json.put(entry.getKey(), toJsonArray((Collection<?>) value));
                else if (value != null) json.put(entry.getKey(), new JSONArray().put(value.toString()));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    private static JSONArray toJsonArray(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object v : values) array.put(v instanceof Dictionary ? toJson((Dictionary) v) : String.valueOf(v));
        return array;
    }

    private static Dictionary fromJson(JSONObject json, boolean asText) {
        Dictionary dictionary = new Dictionary();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                dictionary.setObject(fromJson((JSONObject) value, asText), key);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (asText) {
                    dictionary.setObject(array.length() > 0 ? array.optString(0) : "", key);
                } else {
                    ArrayList<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Object element = array.opt(i);
                        list.add(element instanceof JSONObject ? fromJson((JSONObject) element, false) : String.valueOf(element));
                    }
                    dictionary.setObject(list, key);
                }
            } else if (value != null && value != JSONObject.NULL) {
                dictionary.setObject(asText ? value.toString() : value, key);
            }
        }
        return dictionary;
    }
}
