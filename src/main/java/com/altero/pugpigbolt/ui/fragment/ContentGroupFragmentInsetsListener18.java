/*
 * Hands window inset dispatch for a view to a static ContentGroupFragment handler, pairing the
 * fragment held from construction with the view and the incoming insets.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ContentGroupFragmentInsetsListener18 implements OnApplyWindowInsetsListener {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentInsetsListener18(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // This listener returns the handler's result as its own, so the handler decides entirely
        // which insets are reported as consumed and which are passed on.
        return ContentGroupFragment.$r8$lambda$5fWxQrra84WpLq4hgaUE_7mDnks(contentGroupFragment, view, windowInsetsCompat);
    }
}
