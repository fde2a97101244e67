package com.altero.pugpigbolt.net.paywall;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.altero.pugpigbolt.domain.Story;

/**
 * Decides whether a story's content is shown or replaced by the paywall. App.init picks the
 * implementation from the config's paywall type.
 */
public interface PaywallManager {
    /**
     * Records that the story is being opened (metering, remote decisions), then runs completion on
     * the main thread while the lifecycle is still alive.
     */
    void read(Story story, Lifecycle lifecycle, Runnable completion);

    /** True when the story must be shown behind the paywall. */
    boolean isLocked(Story story);

    /** True when a locked story is readable only because this paywall let it through. */
    boolean isPaywallUnlocked(Story story);

    /** The paywall screen shown in place of a locked story. */
    Fragment getFragment(Story story);

    /** A banner shown over a story, or null. */
    Fragment getBannerFragment(Story story);
}
