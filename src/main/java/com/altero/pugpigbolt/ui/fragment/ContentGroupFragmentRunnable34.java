/*
 * Captures a string together with the fragment, so that a later no-argument run calls a static
 * ContentGroupFragment handler with that text.
 */
package com.altero.pugpigbolt.ui.fragment;

public final class ContentGroupFragmentRunnable34 implements Runnable {
    public final ContentGroupFragment contentGroupFragment;
    public final String text;

    public ContentGroupFragmentRunnable34(ContentGroupFragment contentGroupFragment, String text) {
        this.contentGroupFragment = contentGroupFragment;
        this.text = text;
    }

    @Override
    public final void run() {
        // The text is the one given at construction.
        ContentGroupFragment.$r8$lambda$ZU_fE30lJhE_ETSHALdSTPpwYQY(contentGroupFragment, text);
    }
}
