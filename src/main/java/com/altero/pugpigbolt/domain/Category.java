/*
 * Reads a JSON array of category objects into a list of immutable Category values, each holding
 * the object's scheme, term and label strings.
 */
package com.altero.pugpigbolt.domain;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A story category: {"scheme": "...", "term": "...", "label": "..."}. */
public class Category {
    public final String scheme;
    public final String term;
    public final String label;

    public Category(String scheme, String term, String label) {
        this.scheme = scheme;
        this.term = term;
        this.label = label;
    }

    /** Entries that are not objects are skipped; missing values are empty strings. */
    public static List<Category> fromJSONArray(@Nullable JSONArray array) {
        List<Category> categories = new ArrayList<>();
        // A null array gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if (array == null) return categories;
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for an entry that is a string, number or JSON null, and
            // the check below drops it.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                categories.add(new Category(json.optString("scheme"), json.optString("term"), json.optString("label")));
            }
        }
        return categories;
    }
}
