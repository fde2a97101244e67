/*
 * Implemented by a provider that wants the third-party auth token of the signed-in user. The
 * dispatcher passes each new token while tracking is enabled.
 */
package com.altero.pugpigbolt.net.analytics;

public interface AnalyticsAuthToken {
    void setAuthToken(String token);
}
