/*
 * Forwards a view click to a static ContentGroupFragment handler, along with the fragment held
 * from construction and the clicked view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

public final class ContentGroupFragmentClickListener15 implements View.OnClickListener {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentClickListener15(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void onClick(View view) {
        // The view argument is passed through as given.
        ContentGroupFragment.$r8$lambda$eQ7MKv5yPIxw4wYjLqR_l1P3ZaI(contentGroupFragment, view);
    }
}
