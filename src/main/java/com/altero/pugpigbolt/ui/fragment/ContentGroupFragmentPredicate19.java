/*
 * Filters stories against a URL fixed at construction, deferring the actual comparison to a static
 * ContentGroupFragment method.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.Story;

import java.util.function.Predicate;

public final class ContentGroupFragmentPredicate19 implements Predicate {
    public final String url;

    public ContentGroupFragmentPredicate19(String url) {
        this.url = url;
    }

    @Override
    public final boolean test(Object story) {
        // The raw Predicate gives test an Object, so any non-Story element throws
        // ClassCastException.
        return ContentGroupFragment._lambda$storyFromUrl$8(url, (Story) story);
    }
}
