/*
 * Joins a boolean fixed at construction with a FeedReference delivered later through
 * IRunnableWith, and passes both to a static ContentGroupFragment handler.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback7 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;
    public final boolean flag;

    public ContentGroupFragmentCallback7(ContentGroupFragment contentGroupFragment, boolean flag) {
        this.contentGroupFragment = contentGroupFragment;
        this.flag = flag;
    }

    @Override
    public final void run(Object feedReference) {
        // The argument order is fragment, then flag, then reference; a non-FeedReference argument
        // fails the cast, while null is passed on.
        ContentGroupFragment.$r8$lambda$xdfiA2vcLbk7XUrMdN7pGfFsDVI(contentGroupFragment, flag, (FeedReference) feedReference);
    }
}
