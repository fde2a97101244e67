/*
 * Adapts the untyped IRunnableWith callback to a static ContentGroupFragment handler that takes
 * the stored fragment and a Bundle.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback13 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentCallback13(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run(Object bundle) {
        // The cast means a non-Bundle argument throws ClassCastException before the handler runs,
        // while null passes through.
        ContentGroupFragment.$r8$lambda$BV722zZz1TVeoRc0_ENLT0TNVEA(contentGroupFragment, (Bundle) bundle);
    }
}
