package com.altero.pugpig.net.analytics;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.util.Dictionary;

import java.util.HashMap;

/**
 * An analytics provider. KGAnalyticsManager creates one for each entry of the config's
 * "Analytics" dictionary (the entry's key names the class in this package; its value, a
 * Dictionary, is handed to init) and reports every screen and event to all of them. Each track
 * method here does nothing; providers override those they report.
 */
public class KGAnalyticsContext {
    /** Prefix of event names and dimension keys. */
    public static final String PREFIX = "KGAnalyticsContext";
    public static final String DocumentID = PREFIX + "DocumentID";
    public static final String DocumentName = PREFIX + "DocumentName";
    public static final String ProductID = PREFIX + "ProductID";
    public static final String Error = PREFIX + "Error";
    public static final String Value = PREFIX + "Value";

    private Dictionary configuration = new Dictionary();
    private Dictionary customUserProperties = new Dictionary();
    private Dictionary customScreenProperties = new Dictionary();
    private String version;
    private boolean enabled = true;

    public Object init() {
        return this;
    }

    public Object init(Dictionary info) {
        if (info != null) configuration = info;
        return init();
    }

    public Dictionary configuration() {
        return configuration;
    }

    /**
     * Properties of the user (keys under http://schema.pugpig.com/custom_analytics/), sent with
     * every screen and event.
     */
    public void setCustomUserProperties(Dictionary properties) {
        customUserProperties = properties == null ? new Dictionary() : properties;
    }

    public Dictionary customUserProperties() {
        return customUserProperties;
    }

    /**
     * Properties of the current screen, such as the document shown.
     */
    public void setCustomScreenProperties(Dictionary properties) {
        customScreenProperties = properties == null ? new Dictionary() : properties;
    }

    public Dictionary customScreenProperties() {
        return customScreenProperties;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void trackScreen(String screenName, Document document) {}

    public void trackEvent(String eventName, Document document, HashMap<String, Object> dimensions) {}

    public void trackLogin() {}

    public void trackLogout() {}

    public void trackLoginFailedWithError(AuthError error) {}

    public void trackDocumentOpen(Document doc) {}

    public void trackDownloadEnd(Document doc) {}

    public void trackSubscriptionPurchase(String productId, String productName, double price, String currency, String transactionId) {}

    public void trackSingleIssuePurchase(String productId, String productName, double price, String currency, String transactionId) {}
}
