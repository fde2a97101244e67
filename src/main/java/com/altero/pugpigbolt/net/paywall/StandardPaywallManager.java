/*
 * Answers every paywall question from the story alone: read() runs its completion at once on the
 * calling thread rather than posting it, lock state is the story's own, and a locked story gets a
 * PaywallFragment with no banner.
 */
package com.altero.pugpigbolt.net.paywall;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;

/**
 * The plain paywall: a story is locked exactly when its entitlement check fails, and nothing is
 * metered or let through.
 */
public class StandardPaywallManager implements PaywallManager {
    private final BoltConfig.Paywall.StandardPaywallParameters parameters;

    public StandardPaywallManager(BoltConfig.Paywall config) {
        // The config's parameters must be the standard kind; any other type makes this cast throw
        // while the manager is built.
        parameters = (BoltConfig.Paywall.StandardPaywallParameters) config.parameters;
    }

    @Override
    public void read(Story story, Lifecycle lifecycle, Runnable completion) {
        // Only a DESTROYED lifecycle fails isAtLeast(INITIALIZED), so completion is skipped only
        // after destruction.
        if (lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            completion.run();
        }
    }

    @Override
    public boolean isLocked(Story story) {
        return story.isLocked();
    }

    @Override
    public boolean isPaywallUnlocked(Story story) {
        return false;
    }

    @Override
    public Fragment getFragment(Story story) {
        return new PaywallFragment(story);
    }

    @Override
    public Fragment getBannerFragment(Story story) {
        return null;
    }
}
