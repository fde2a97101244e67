/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

public class MarketingCloudSdk {
    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> waiting = new ArrayList<>();
    private static int logLevel = android.util.Log.WARN;
    private static MCLogListener logListener;

    private final MarketingCloudConfig config;
    private final RegistrationManager registrationManager = new RegistrationManager();
    private final PushMessageManager pushMessageManager = new PushMessageManager();

    private MarketingCloudSdk(MarketingCloudConfig config) {
        this.config = config;
    }

    /** Null until init has completed. */
    public static MarketingCloudSdk getInstance() {
        return instance;
    }

    public static void init(Context context, MarketingCloudConfig config, final InitializationListener listener) {
        instance = new MarketingCloudSdk(config);
        log(android.util.Log.INFO, "initialised for application " + config.applicationId());
        final List<WhenReadyListener> ready = new ArrayList<>(waiting);
        waiting.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.complete(new InitializationStatus(InitializationStatus.Status.SUCCESS));
            for (WhenReadyListener l : ready) l.ready(instance);
        });
    }

    /** Calls listener once the SDK has been initialised. */
    public static void requestSdk(WhenReadyListener listener) {
        if (instance != null) {
            listener.ready(instance);
        } else {
            waiting.add(listener);
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogListener(MCLogListener listener) {
        logListener = listener;
    }

    static void log(int level, String message) {
        if (logListener != null && level >= logLevel) logListener.out(level, "MarketingCloudSdk", message, null);
    }

    public MarketingCloudConfig getMarketingCloudConfig() {
        return config;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }
}
