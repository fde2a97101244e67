/*
 * The config's excluded_push_tags: tag names that push providers must not send to their service.
 */
package com.altero.pugpigbolt.net.analytics;

import org.json.JSONArray;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ExcludedPushTags {
    private final Set<String> tags;

    /**
     * @param json the excluded_push_tags array, or null when the config has none; entries that are
     *             not non-empty strings are skipped
     */
    public ExcludedPushTags(JSONArray json) {
        Set<String> tags = new HashSet<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                Object tag = json.opt(i);
                if (tag instanceof String && !((String) tag).isEmpty()) {
                    tags.add((String) tag);
                }
            }
        }
        this.tags = Collections.unmodifiableSet(tags);
    }

    /**
     * True when the tag, in full or in its short form, must not be sent.
     */
    public boolean isExcluded(String tag) {
        return tags.contains(tag) || tags.contains(Analytics.shortCustomTagNameFor(tag));
    }
}
