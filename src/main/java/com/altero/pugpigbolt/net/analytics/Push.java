/*
 * Implemented by an analytics module that also delivers push notifications. App makes the module
 * named by the config's push_provider the dispatcher's pushDispatcher when it implements this.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

public interface Push {
    /**
     * Asks the user for permission to show notifications, from the given foreground activity.
     */
    void requestPermission(Activity activity);

    /**
     * The identifier the push service knows this device by, or null while it has none.
     */
    String getPushIdentifier();
}
