/*
 * The ad network named by the ad_provider string. App builds it (no arguments) once there is no
 * consent provider or consent is obtained or not required. Web views register with it so that their
 * ad slots are served, and the tab screen asks it for the startup interstitial.
 */
package com.altero.pugpigbolt.net.ads;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public interface AdProvider {
    /**
     * Shows a full-screen ad of the given ad unit over the activity.
     *
     * @param metaData targeting values for the ad request (platform, site, os, position)
     */
    void presentInterstitialAdViewForId(Activity activity, String adUnitId, Map<String, Object> metaData);

    /**
     * Lets the ad network serve the ad slots of the web view's pages.
     */
    void registerWebAdView(WebView webView);

    /**
     * True when the network has a debug screen that the developer settings can open.
     */
    boolean canDebug();

    /**
     * Opens the network's debug screen.
     */
    void debug(Context context);
}
