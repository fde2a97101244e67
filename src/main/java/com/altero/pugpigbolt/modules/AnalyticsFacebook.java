/*
 * Sends analytics events to Facebook App Events. The constructor sets up and starts the Facebook
 * SDK from the config, then creates the logger that sendEvent uses. Each event is logged with a
 * bundle holding the category, the value chosen by param, and the params entries. The user info,
 * enabling and screen calls do nothing here.
 */
package com.altero.pugpigbolt.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;

import java.util.List;
import java.util.Map;

public class AnalyticsFacebook extends AnalyticsProvider {

    private final AppEventsLogger logger;

    public AnalyticsFacebook(BoltConfig.FacebookConfig config, boolean isAggregate) {
        super(config, isAggregate);
        FacebookSdk.setApplicationId(config.appID);
        FacebookSdk.setApplicationName(config.displayName);
        FacebookSdk.setClientToken(config.clientToken);
        Context context = App.getContext();
        // The app ID, name and client token are set before this call, and the logger is created
        // only after it.
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> entitlements) {

    }

    @Override
    public void sendEvent(String action, String category, String param, Map<String, String> params) {
        if (null == logger) return;
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("pugpigCategory", category);
        }
        // params must not be null. For example, param "section" with params {section=news} adds
        // pugpigParam=news.
        if (!TextUtils.isEmpty(params.get(param))) {
            bundle.putString("pugpigParam", params.get(param));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The cap counts the category and param entries too, so when both are set at most 23
            // params entries are added.
            if (bundle.size() == 25) break;
            // Keys that map to the same shortened name overwrite earlier values rather than adding
            // new ones.
            bundle.putString(StringUtils.prefix(Analytics.Dimension.shortDimensionFor(entry.getKey()), 40), entry.getValue());
        }

        logger.logEvent(action, bundle);
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setScreen(String screen, Map<String, String> dimensions) {
    }
}
