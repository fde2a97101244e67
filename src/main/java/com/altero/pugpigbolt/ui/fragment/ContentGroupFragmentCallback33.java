/*
 * Joins a string fixed at construction with a BitmapDrawable delivered later through
 * IRunnableWith, and passes both to a static ContentGroupFragment handler.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.graphics.drawable.BitmapDrawable;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class ContentGroupFragmentCallback33 implements IRunnableWith {
    public final ContentGroupFragment contentGroupFragment;
    public final String text;

    public ContentGroupFragmentCallback33(ContentGroupFragment contentGroupFragment, String text) {
        this.contentGroupFragment = contentGroupFragment;
        this.text = text;
    }

    @Override
    public final void run(Object bitmapDrawable) {
        // The argument order is fragment, then the stored text, then the drawable; a
        // non-BitmapDrawable argument fails the cast, while null is passed on.
        ContentGroupFragment.$r8$lambda$wxUl1eoEyo77cFRYa_n1vLFAYvY(contentGroupFragment, text, (BitmapDrawable) bitmapDrawable);
    }
}
