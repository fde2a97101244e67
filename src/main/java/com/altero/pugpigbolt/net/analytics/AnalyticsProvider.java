/*
 * The base class of every analytics module in com.altero.pugpigbolt.modules. App loads a module by
 * its config key name and builds it with that provider's config entry and whether it came from the
 * aggregate analytics list; AnalyticsDispatcher then drives it through the Analytics calls. A module
 * takes on extra duties (deep links, push, views, script actions, scroll depth, user dimensions, auth
 * tokens) by implementing the matching interface in this package.
 */
package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.domain.BoltConfig;

import java.util.Map;

public abstract class AnalyticsProvider implements Analytics {

    /**
     * True for providers from the aggregate analytics list. The dispatcher keeps them enabled and
     * sends them suppressed events whatever the user's tracking choice, and gives them only the user
     * id of the user info.
     */
    public final boolean isAggregate;

    /**
     * @param config      the provider's entry in the config's analytics list
     * @param isAggregate whether the entry came from the aggregate analytics list
     */
    public AnalyticsProvider(BoltConfig.ThirdPartyAnalyticsConfig config, boolean isAggregate) {
        this.isAggregate = isAggregate;
    }

    /**
     * Sends an event. AnalyticsDispatcher passes the event action first, then its category, the
     * name of the dimension that labels it (may be null) and the dimensions.
     */
    @Override
    public abstract void sendEvent(String action, String category, String label, Map<String, String> dimensions);
}
