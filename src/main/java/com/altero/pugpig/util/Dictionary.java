package com.altero.pugpig.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered string-keyed map with (value, key) setters. The map itself is {@link #map} (also
 * {@link #map()}).
 */
public class Dictionary {

    public final Map<String, Object> map;

    public Dictionary() {
        map = new LinkedHashMap<>();
    }

    public Dictionary(Map<String, ?> contents) {
        this();
        if (contents != null) map.putAll(contents);
    }

    /** A dictionary of alternating values and keys: (value1, key1, value2, key2, ...). */
    public static Dictionary withObjectsAndKeys(Object... objectsAndKeys) {
        Dictionary dictionary = new Dictionary();
        for (int i = 0; i + 1 < objectsAndKeys.length; i += 2) {
            dictionary.setObject(objectsAndKeys[i], String.valueOf(objectsAndKeys[i + 1]));
        }
        return dictionary;
    }

    public Map<String, Object> map() {
        return map;
    }

    /** Sets the value for the key; a null value removes the key. */
    public void setObject(Object value, String key) {
        if (value == null) map.remove(key);
        else map.put(key, value);
    }

    public Object objectForKey(String key) {
        return map.get(key);
    }

    public void removeObjectForKey(String key) {
        map.remove(key);
    }

    /** A snapshot of the keys, in insertion order. */
    public ArrayList<String> allKeys() {
        return new ArrayList<>(map.keySet());
    }

    public int count() {
        return map.size();
    }

    /** True for Boolean true, non-zero numbers and the text "true"/"yes"/"1". */
    public boolean boolForKey(String key) {
        Object value = map.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value != null) {
            String s = value.toString().trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
        }
        return false;
    }

    /** The value as text, or null. */
    public String stringForKey(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
