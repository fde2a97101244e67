/*
 * Implemented by an analytics module that also delivers push notifications. App makes the module
 * named by the config's push_provider the dispatcher's pushDispatcher when it implements this.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface Push {
    /**
     * Asks the user for permission to show notifications, from the given foreground activity.
     */
    void requestPermission(Activity activity);

    /**
     * The identifier the push service knows this device by, or null while it has none.
     */
    String getPushIdentifier();

    /**
     * Hands the module the device's new FCM token.
     */
    void onNewToken(String token);

    /**
     * Offers the module an FCM message; true when the module has handled it, so the app shows
     * nothing itself.
     */
    boolean onMessageReceived(Context context, RemoteMessage message);
}
