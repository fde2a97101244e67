/*
 * Adapts an untyped IRunnableWith callback so that a StoriesFeed.Response reaches a static
 * ContentGroupFragment handler together with the fragment.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.StoriesFeed;
import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback23 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentCallback23(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run(Object response) {
        // Unlike the Runnable wrappers, this one gets the response at run time rather than at
        // construction.
        ContentGroupFragment.$r8$lambda$cNc8XrEo0dUWST_mwc3ZZA6Cvk8(contentGroupFragment, (StoriesFeed.Response) response);
    }
}
