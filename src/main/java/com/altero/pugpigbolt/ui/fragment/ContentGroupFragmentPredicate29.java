/*
 * Filters stories against a string fixed at construction, with the match decided by a static
 * ContentGroupFragment method.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.Story;

import java.util.function.Predicate;

public final class ContentGroupFragmentPredicate29 implements Predicate {
    public final String value;

    public ContentGroupFragmentPredicate29(String value) {
        this.value = value;
    }

    @Override
    public final boolean test(Object story) {
        // The raw Predicate type forces the Story cast here.
        return ContentGroupFragment._lambda$loadPagedStories$17(value, (Story) story);
    }
}
