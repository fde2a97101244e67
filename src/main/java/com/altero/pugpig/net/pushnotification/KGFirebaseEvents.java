package com.altero.pugpig.net.pushnotification;

import com.google.firebase.messaging.RemoteMessage;

/**
 * A push provider that takes Firebase Cloud Messaging events from KGFirebaseMessagingService.
 */
public interface KGFirebaseEvents {
    /**
     * True when the provider has dealt with the message, so the service does nothing more.
     */
    boolean handleOnMessageReceived(RemoteMessage remoteMessage);

    void onTokenRefresh(String token);
}
