/*
 * Filters stories against a URL fixed at construction, with the match decided by a static
 * ContentGroupFragment method.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.Story;

import java.util.function.Predicate;

public final class ContentGroupFragmentPredicate30 implements Predicate {
    public final String url;

    public ContentGroupFragmentPredicate30(String url) {
        this.url = url;
    }

    @Override
    public final boolean test(Object story) {
        // The raw Predicate type forces the Story cast here.
        return ContentGroupFragment._lambda$storyFromAlternateUrl$9(url, (Story) story);
    }
}
