/*
 * Adapts an untyped IRunnableWith callback so that its argument reaches a static
 * ContentGroupFragment handler as a String.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback17 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentCallback17(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run(Object str) {
        // Any argument that is not a String fails the cast, while null is passed on.
        ContentGroupFragment.$r8$lambda$VlsHg2r4NNuZUsUcfYAnuJ7Hb_E(contentGroupFragment, (String) str);
    }
}
