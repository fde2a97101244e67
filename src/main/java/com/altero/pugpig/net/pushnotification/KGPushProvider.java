package com.altero.pugpig.net.pushnotification;

import com.altero.pugpig.util.Dictionary;

/**
 * A push notification service, set up from its entry in the config.
 */
public interface KGPushProvider {
    /**
     * Starts the provider with its configuration and returns it.
     */
    Object init(Dictionary configuration);
}
