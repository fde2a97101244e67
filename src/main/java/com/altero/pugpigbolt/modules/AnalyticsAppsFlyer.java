/*
 * Sends analytics events to AppsFlyer and routes OneLink deep links. The constructor does nothing
 * unless the context is an Application. Otherwise it sets branded domains, initialises the SDK
 * with the dev key, and, when ROI360 is on, builds a PurchaseClient that logs purchases by itself.
 * It then subscribes to deep-link results, which are forwarded to App.handleDeepLink, starts the
 * SDK, and passes the Firebase messaging token as the uninstall token. sendEvent and setScreen
 * turn dimensions into AppsFlyer event values through formatParams. openUri hands matching links
 * to the SDK, and the result comes back through the deep-link subscription.
 */
package com.altero.pugpigbolt.modules;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.InAppPurchaseEvent;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.api.SubscriptionPurchaseEvent;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;
import com.appsflyer.share.deeplink.DeepLink;
import com.appsflyer.share.deeplink.DeepLinkResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsAppsFlyer extends  AnalyticsProvider implements DeeplinkHandler {
    /**
     * Taken from config.ROI360; when true, sendEvent drops both purchase actions so that they are
     * logged only once.
     */
    private final boolean autoTrackPurchases;
    /**
     * Stays null unless auto tracking is on and the context is an Application.
     */
    private PurchaseClient purchaseClient = null;
    /**
     * Copy of the configured domains, used in openUri for exact host matches only; subdomains of a
     * branded domain do not match.
     */
    private final Set<String> brandedDomains;
    public AnalyticsAppsFlyer(BoltConfig.AppsFlyerConfig config, boolean isAggregate) {
        super(config, isAggregate);
        autoTrackPurchases = config.ROI360;
        brandedDomains = new HashSet<>(Arrays.asList(config.brandedDomains));

        if (App.getContext() instanceof Application) {
            // A custom OneLink domain is set only when at least one branded domain is listed.
            if (config.brandedDomains.length != 0) {
                AppsFlyerLib.getInstance().setOneLinkCustomDomain(config.brandedDomains);
            }
            AppsFlyerLib.getInstance().init(config.appsFlyerDevKey, null, App.getContext());
            AppsFlyerLib.getInstance().setDebugLog(AppUtils.isDebugMode());
            if (autoTrackPurchases) {
                 // Logs both subscriptions and in-app purchases; sandbox mode follows
                 // config.sandboxPurchases.
                 purchaseClient =
                    new PurchaseClient.Builder(App.getContext(), Store.GOOGLE)
                            .logSubscriptions(true)
                            .autoLogInApps(true)
                            .setSandbox(config.sandboxPurchases)
                            .setSubscriptionPurchaseEventDataSource(subscriptionPurchaseEvents -> {
                                // Both data sources only log the product ids and return an empty
                                // map of extra values.
                                processSubscritionPurchaseEvents(subscriptionPurchaseEvents);
                                return new HashMap<>();
                            })
                            .setInAppPurchaseEventDataSource(inAppPurchaseEvents -> {
                                processInAppPurchaseEvents(inAppPurchaseEvents);
                                return new HashMap<>();
                            })
                            .setSubscriptionValidationResultListener(new PurchaseClient.SubscriptionPurchaseValidationResultListener() {
                                @Override
                                public void onResponse(Map<String, ? extends SubscriptionValidationResult> purchaseDetailsMap) {
                                    if (purchaseDetailsMap != null) {
                                        // Logs one line per validation result; a successful result
                                        // logs an empty suffix and a failed one logs "failed".
                                        purchaseDetailsMap.forEach((s, subscriptionValidationResult) -> App.getLog().i("AppsFlyer subscription purchase validation %s", subscriptionValidationResult.getSuccess() ? "" : "failed"));
                                    }
                                }

                                @Override
                                public void onFailure(String message, Throwable e) {
                                    // Validation errors are only logged and are not retried.
                                    App.getLog().i("AppsFlyer subscription purchase validation with error %s", message);
                                }
                            })
                            .setInAppValidationResultListener(new PurchaseClient.InAppPurchaseValidationResultListener() {
                                @Override
                                public void onResponse(Map<String, ? extends InAppPurchaseValidationResult> purchaseDetailsMap) {
                                    if (purchaseDetailsMap != null) {
                                        purchaseDetailsMap.forEach((s, inAppPurchaseValidationResult) -> App.getLog().i("AppsFlyer inapp purchase validation %s", inAppPurchaseValidationResult.getSuccess() ? "" : "failed"));
                                    }
                                }

                                @Override
                                public void onFailure(String message, Throwable e) {
                                    App.getLog().i("AppsFlyer inapp purchase validation with error %s", message);
                                }
                            })
                            .build();
                purchaseClient.startObservingTransactions();
            }

            // Registered before start() so the listener is in place when the SDK reports its first
            // result.
            AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
                // Only a FOUND result with a non-null deep link and value is forwarded, parsed as
                // a Uri, to the topmost activity; every other case just logs the status.
                if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
                    DeepLink deepLink = deepLinkResult.getDeepLink();
                    if (deepLink != null) {
                        String value = deepLink.getDeepLinkValue();
                        if (value != null) {
                            App.getLog().d("AppsFlyer resolved deeplink " + value);
                            Uri uri = Uri.parse(value);
                            App.handleDeepLink(App.topmostActivity(), uri, null, true);
                            return;
                        }
                    }
                }
                App.getLog().d("AppsFlyer resolving deeplink: " + deepLinkResult.getStatus());
            });
            AppsFlyerLib.getInstance().start();
            // The token is requested only when a Firebase app has been initialised, and it is sent
            // only on success; a failure sends nothing.
            if (!FirebaseApp.getApps(App.getContext()).isEmpty()) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(token -> AppsFlyerLib.getInstance().updateServerUninstallToken(App.getContext(), token));
            }
            else {
                App.getLog().w("AppsFlyer has no firebase app");
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void sendEvent(String action, String category, String label, Map<String, String> dimensions) {
        Map<String, Object> eventValues = formatParams(dimensions);
        String eventName = action;
        // BoltLogin maps to af_login and BoltShare to af_share; any other action is logged under
        // its own name.
        switch (action) {
            case "BoltLogin":
                eventName = "af_login";
                break;
            case "BoltSinglePurchase":
            case "BoltSubscriptionPurchase":
                // Purchases are logged by the PurchaseClient when auto tracking is on
                if (autoTrackPurchases) {
                    return;
                }
                // Without auto tracking, both purchase kinds log as af_purchase, with price,
                // currency and receipt filled in by formatParams.
                eventName = "af_purchase";
                break;
            case "BoltShare":
                eventName = "af_share";
                break;
        }
        AppsFlyerLib.getInstance().logEvent(App.getContext(), eventName, eventValues);
    }

    @Override
    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> entitlements) {

    }

    @Override
    public void setScreen(String screen, Map<String, String> dimensions) {
        Map<String, Object> eventValues = formatParams(dimensions);
        // Put after formatParams, so the screen name overwrites any af_content_id taken from a
        // pugpigID dimension.
        eventValues.put("af_content_id", screen);
        AppsFlyerLib.getInstance().logEvent(App.getContext(), "af_content", eventValues);
    }

    /**
     * Four dimensions are renamed to AppsFlyer keys, and every other dimension is keyed by
     * stringDimensionFor. Keys are matched with Analytics.Dimension.equals.
     */
    private Map<String, Object> formatParams(Map<String, String> paramValues) {
        Map<String, Object> eventValues = new HashMap<>();
        for (Map.Entry<String, String> entry : paramValues.entrySet()) {
            if (Analytics.Dimension.equals(entry.getKey(), "pugpigID")) {
                eventValues.put("af_content_id", entry.getValue());
            } else if (Analytics.Dimension.equals(entry.getKey(), "internalPriceAmount")) {
                try {
                    // For example, "4.99" is stored as the float 4.99, while "abc" throws and is
                    // skipped, so af_price is left out of the event.
                    eventValues.put("af_price", Float.valueOf(entry.getValue()));
                }
                catch (NumberFormatException ignored) {}
            }
            else if (Analytics.Dimension.equals(entry.getKey(), "internalPriceCurrency")) {
                eventValues.put("af_currency", entry.getValue());
            }
            else if (Analytics.Dimension.equals(entry.getKey(), "internalTransactionId")) {
                eventValues.put("af_receipt_id", entry.getValue());
            }
            else {
                eventValues.put(Analytics.Dimension.stringDimensionFor(entry.getKey()), entry.getValue());
            }
        }
        return eventValues;
    }

    /**
     * Joins each event's product ids with ":" for a log line; an empty list logs an empty string.
     */
    private void processSubscritionPurchaseEvents(List<? extends SubscriptionPurchaseEvent> events) {
        StringBuilder stringBuilder = new StringBuilder();
        events.forEach(subscriptionPurchaseEvent -> {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(":");
            }
            stringBuilder.append(subscriptionPurchaseEvent.getProductIds());
        });
        App.getLog().i("AppsFlyer subscription purchaseRevenue tracked: %s", stringBuilder.toString());
    }

    /**
     * Same joining as for subscriptions, applied to in-app purchase events.
     */
    private void processInAppPurchaseEvents(List<? extends InAppPurchaseEvent> events) {
        StringBuilder stringBuilder = new StringBuilder();
        events.forEach(inAppPurchaseEvent -> {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(":");
            }
            stringBuilder.append(inAppPurchaseEvent.getProductIds());
        });
        App.getLog().i("AppsFlyer inapp purchaseRevenue tracked: %s", stringBuilder.toString());
    }

    @Override
    public boolean openUri(Context context, Uri uri) {
        // A null host, as in a uri with no authority, returns false.
        String host = uri.getHost();
        // Matches hosts ending in ".onelink.me" or exactly equal to a branded domain; returning
        // true means the SDK takes the link, and false leaves it to the caller.
        if (host != null && (host.endsWith(".onelink.me") || brandedDomains.contains(host))) {
            App.getLog().d("AppsFlyer intercepted OneLink for " + uri);
            AppsFlyerLib.getInstance().performDeepLinking(uri.toString(), true);
            return true;
        }
        return false;
    }
}
