/*
 * Routes a menu item click to a static handler on ContentGroupFragment, passing along the fragment
 * captured at construction and the clicked item.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.MenuItem;

public final class ContentGroupFragmentMenuItemListener9 implements MenuItem.OnMenuItemClickListener {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentMenuItemListener9(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The handler's boolean is returned unchanged, and Android treats true as the click having
        // been consumed.
        return ContentGroupFragment.$r8$lambda$d5dVLFaSktoyiLfDwB7sr2TmQeU(contentGroupFragment, menuItem);
    }
}
