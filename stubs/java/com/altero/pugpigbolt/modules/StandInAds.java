/*
 * Stand-in for an ad network module (no ad network can be had here): the ad provider that the
 * ad_provider string names. It serves no ads: web views' ad slots stay empty, and each interstitial
 * request is logged with its ad unit and targeting, so that the app's ad paths run.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.ads.AdProvider;

import java.util.Map;

public class StandInAds implements AdProvider {
    @Override
    public void presentInterstitialAdViewForId(Activity activity, String adUnitId, Map<String, Object> metaData) {
        App.getLog().i("Ads: interstitial %s %s requested", adUnitId, metaData);
    }

    @Override
    public void registerWebAdView(WebView webView) {
    }

    @Override
    public boolean canDebug() {
        return false;
    }

    @Override
    public void debug(Context context) {
    }
}
