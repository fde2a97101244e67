/*
 * Adapts an untyped IRunnableWith callback so that a FeedReference reaches a static
 * ContentGroupFragment handler together with the fragment held from construction.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback20 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentCallback20(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run(Object feedReference) {
        // The argument is cast before the call, so only FeedReference values or null get through
        // to the handler.
        ContentGroupFragment.$r8$lambda$YLhgrot1I8TwYyEQ1Kg9z_tWMWk(contentGroupFragment, (FeedReference) feedReference);
    }
}
