/*
 * Forwards the platform's screen capture notification to a static ContentGroupFragment handler; it
 * fires only while this object is registered with an Activity.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;

public final class ContentGroupFragmentScreenCaptureCallback31 implements Activity.ScreenCaptureCallback {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentScreenCaptureCallback31(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void onScreenCaptured() {
        // The callback carries no data, so the handler gets only the fragment.
        ContentGroupFragment.$r8$lambda$TeipaH9o5YiOlkqowFB0KUr4Vwk(contentGroupFragment);
    }
}
