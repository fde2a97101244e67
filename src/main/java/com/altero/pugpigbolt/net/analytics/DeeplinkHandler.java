/*
 * Implemented by a provider (analytics or consent) that takes over some links, for example its own
 * short-link domains. Providers are asked before the app's own routing.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

public interface DeeplinkHandler {
    /**
     * @return true when the provider has taken the link, so the app does not route it itself
     */
    boolean openUri(Context context, Uri uri);
}
