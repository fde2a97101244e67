/*
 * Helpers that copy Dictionary entries, either merging one into another or into a HashMap of
 * strings.
 */
package com.altero.pugpig.util;

import java.util.HashMap;

public class PPMDictionaryUtils {
    public static Dictionary mergeDictionaries(Dictionary into, Dictionary from) {
        for (String key: from.allKeys()) {
            // Keys already in into are overwritten; into is changed in place and returned.
            into.setObject(from.objectForKey(key), key);
        }
        return into;
    }

    public static HashMap<String,String> convertToStringMap(Dictionary dictionary) {
        HashMap<String,String> stringMap = new HashMap<String, String>();
        for (String key: dictionary.allKeys()) {
            // The cast throws ClassCastException if any value is not a String.
            stringMap.put(key, (String) dictionary.objectForKey(key));
        }
        return stringMap;
    }
}
