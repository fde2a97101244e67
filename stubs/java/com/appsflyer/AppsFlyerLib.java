// Stand-in for AppsFlyer's Android SDK (af-android-sdk; the served 6.12.2 lacks com.appsflyer.share.deeplink,
// start() and performDeepLinking, so this stand-in replaces it): the
// members AnalyticsAppsFlyer calls. It keeps the dev key, OneLink domains, debug flag and uninstall
// token; events logged before start() wait for it and are then written to the log; OneLink URLs are
// resolved on the device from their own parameters (a OneLink host, or one of the custom domains,
// with a deep_link_value query parameter is FOUND, any other OneLink is NOT_FOUND, anything else an
// ERROR) and handed to the deep-link listener on the main thread. Nothing leaves the device.
package com.appsflyer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.share.deeplink.DeepLink;
import com.appsflyer.share.deeplink.DeepLinkListener;
import com.appsflyer.share.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Set<String> oneLinkDomains = new HashSet<>();
    private final List<Object[]> pendingEvents = new ArrayList<>();
    private final List<DeepLinkResult> pendingDeepLinks = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private boolean started;
    private DeepLinkListener deepLinkListener;
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setOneLinkCustomDomain(String... domains) {
        oneLinkDomains.addAll(Arrays.asList(domains));
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** Links resolved before a listener subscribed are handed to it now. */
    public synchronized void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
        for (DeepLinkResult result : pendingDeepLinks) {
            deliver(result);
        }
        pendingDeepLinks.clear();
    }

    /** Starts the SDK: needs init with a dev key. Events logged so far are sent. */
    public synchronized void start() {
        if (TextUtils.isEmpty(devKey)) {
            Log.w(TAG, "start() without a dev key; call init first");
            return;
        }
        started = true;
        for (Object[] event : pendingEvents) {
            send((String) event[0], (Map<?, ?>) event[1]);
        }
        pendingEvents.clear();
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        if (debugLog) Log.d(TAG, "uninstall token " + token);
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues != null ? new HashMap<>(eventValues) : new HashMap<>();
        if (started) {
            send(eventName, values);
        } else {
            pendingEvents.add(new Object[]{eventName, values});
        }
    }

    /**
     * Resolves a OneLink URL and hands the result to the deep-link listener.
     *
     * @param resolveOnDevice kept for the SDK's signature; links are always resolved here
     */
    public synchronized void performDeepLinking(String url, boolean resolveOnDevice) {
        DeepLinkResult result = resolve(url);
        if (deepLinkListener != null) {
            deliver(result);
        } else {
            pendingDeepLinks.add(result);
        }
    }

    private DeepLinkResult resolve(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.endsWith(".onelink.me") || oneLinkDomains.contains(host))) {
            return new DeepLinkResult(DeepLinkResult.Status.ERROR, null);
        }
        Map<String, String> parameters = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        if (TextUtils.isEmpty(parameters.get("deep_link_value"))) {
            return new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null);
        }
        return new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(parameters));
    }

    private void deliver(DeepLinkResult result) {
        final DeepLinkListener listener = deepLinkListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onDeepLinking(result));
    }

    private void send(String eventName, Map<?, ?> values) {
        if (debugLog) Log.d(TAG, "event " + eventName + " " + values);
    }
}
