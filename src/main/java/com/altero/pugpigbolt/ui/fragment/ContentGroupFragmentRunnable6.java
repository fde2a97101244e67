/*
 * Defers a call to a static ContentGroupFragment handler that takes only the fragment, through the
 * no-argument Runnable interface.
 */
package com.altero.pugpigbolt.ui.fragment;

public final class ContentGroupFragmentRunnable6 implements Runnable {
    public final ContentGroupFragment contentGroupFragment;

    public ContentGroupFragmentRunnable6(ContentGroupFragment contentGroupFragment) {
        this.contentGroupFragment = contentGroupFragment;
    }

    @Override
    public final void run() {
        ContentGroupFragment.$r8$lambda$9AGQRqCZhbZCscTGqfUKFjckJQY(contentGroupFragment);
    }
}
