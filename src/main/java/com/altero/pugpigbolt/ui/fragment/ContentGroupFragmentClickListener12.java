/*
 * Forwards a view click to a static ContentGroupFragment handler, along with the fragment held
 * from construction and the clicked view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

public final class ContentGroupFragmentClickListener12 implements View.OnClickListener {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentClickListener12(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void onClick(View view) {
        // The click produces no result, so nothing is returned.
        ContentGroupFragment.$r8$lambda$x4VcmE7QI3nS3I3TJByfPjAew00(contentGroupFragment, view);
    }
}
