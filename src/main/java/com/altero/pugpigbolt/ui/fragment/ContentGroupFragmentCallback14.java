/*
 * Adapts the untyped IRunnableWith callback to a static ContentGroupFragment handler that takes
 * the stored fragment and a Bundle.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback14 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentCallback14(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run(Object bundle) {
        // The cast means a non-Bundle argument throws ClassCastException before the handler runs,
        // while null passes through.
        ContentGroupFragment.$r8$lambda$7HWmrkj_l2wYFjqfXH8sKkDR858(contentGroupFragment, (Bundle) bundle);
    }
}
