/*
 * Implemented by a provider that knows user dimensions of its own (for example an audience id).
 * The dispatcher gathers them into the auth layer's provider user info after providers load.
 */
package com.altero.pugpigbolt.net.analytics;

import java.util.Map;

public interface AnalyticsAdditionalUserDimensions {
    /**
     * @return user-info keys and values to add, or null for none
     */
    Map<String, String> additionalUserDimensions();
}
