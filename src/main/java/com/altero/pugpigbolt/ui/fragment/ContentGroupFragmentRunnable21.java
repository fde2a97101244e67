/*
 * Captures a fragment and a feed response together, so the static handler can be called later
 * through the no-argument Runnable interface.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.StoriesFeed;

public final class ContentGroupFragmentRunnable21 implements Runnable {
    public final ContentGroupFragment contentGroupFragment;
    /**
     * Fixed at construction, so each run uses the same response even if another one arrives in the
     * meantime.
     */
    public final StoriesFeed.Response response;

    public ContentGroupFragmentRunnable21(ContentGroupFragment contentGroupFragment, StoriesFeed.Response response) {
        this.contentGroupFragment = contentGroupFragment;
        this.response = response;
    }

    @Override
    public final void run() {
        ContentGroupFragment.$r8$lambda$CHeV7EyMfMFr6Q1qI511LBaGgzQ(contentGroupFragment, response);
    }
}
