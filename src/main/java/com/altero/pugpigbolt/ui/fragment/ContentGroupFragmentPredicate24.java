/*
 * Tests stories with a static ContentGroupFragment method that also receives the fragment, so the
 * outcome can depend on the fragment's state.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.Story;

import java.util.function.Predicate;

public final class ContentGroupFragmentPredicate24 implements Predicate {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentPredicate24(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final boolean test(Object story) {
        // Because of the raw Predicate type the cast happens here, and any non-Story element
        // throws ClassCastException.
        return ContentGroupFragment.$r8$lambda$kcX8LkaWGYsnj_PuAIy1O6Vlj9U(contentGroupFragment, (Story) story);
    }
}
