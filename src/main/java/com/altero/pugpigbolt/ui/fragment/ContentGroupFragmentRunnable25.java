/*
 * Captures an index and a boolean together with the fragment, so that a later no-argument run can
 * call a static ContentGroupFragment handler with them.
 */
package com.altero.pugpigbolt.ui.fragment;

public final class ContentGroupFragmentRunnable25 implements Runnable {
    public final ContentGroupFragment contentGroupFragment;
    public final int index;
    public final boolean flag;

    public ContentGroupFragmentRunnable25(ContentGroupFragment contentGroupFragment, int index, boolean flag) {
        this.contentGroupFragment = contentGroupFragment;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The values passed are those given to the constructor and cannot change between runs.
        ContentGroupFragment.$r8$lambda$FCbepJqRrOe8zNOikeZ7x1kj0pY(contentGroupFragment, index, flag);
    }
}
