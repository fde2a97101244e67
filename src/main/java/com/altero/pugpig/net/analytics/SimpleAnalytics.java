/*
 * Adapts the provider interface to two hooks, trackScreen and trackEvent, each taking a name and a
 * flat map of dimensions. Subclasses override these hooks, which do nothing by default. Each typed
 * callback becomes a prefixed event name plus extras. Those extras are merged with the custom
 * screen and user properties and with the document's ID and name. Screens and events are dropped
 * while isEnabled is false.
 */
package com.altero.pugpig.net.analytics;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.util.Dictionary;

import java.util.HashMap;

/**
 * A provider that only knows screens and named events: every typed event becomes trackEvent with
 * its dimensions, to which the screen and user properties are added.
 */
public class SimpleAnalytics extends KGAnalyticsContext {
    /**
     * Adds nothing to the superclass init; returning its result keeps whatever object the
     * superclass hands back.
     */
    @Override
    public Object init(Dictionary info) {
        return super.init(info);
    }

    /**
     * Override to report a screen.
     */
    public void trackScreen(String screenName, HashMap<String, Object> dimensions) {}

    /**
     * Override to report an event.
     */
    public void trackEvent(String eventName, HashMap<String, Object> dimensions) {}

    /**
     * Later puts overwrite earlier ones, so on a shared key extra wins over the document fields,
     * which win over user properties, which win over screen properties; if user properties hold
     * X=a and extra holds X=b, the event carries X=b.
     */
    private HashMap<String, Object> dimensions(Document document, HashMap<String, Object> extra) {
        HashMap<String, Object> dimensions = new HashMap<>();
        copy(customScreenProperties(), dimensions);
        copy(customUserProperties(), dimensions);
        if (document != null) {
            dimensions.put(DocumentID, document.uuid());
            dimensions.put(DocumentName, document.name());
        }
        if (extra != null) dimensions.putAll(extra);
        return dimensions;
    }

    private static void copy(Dictionary from, HashMap<String, Object> to) {
        // A null dictionary is skipped, so a missing property set adds nothing.
        if (from == null) return;
        for (String key : from.allKeys()) {
            to.put(key, from.objectForKey(key));
        }
    }

    @Override
    public void trackScreen(String screenName, Document document) {
        // The enabled check comes before building the map, so a disabled provider does no merging
        // at all.
        if (isEnabled()) trackScreen(screenName, dimensions(document, null));
    }

    @Override
    public void trackEvent(String eventName, Document document, HashMap<String, Object> extra) {
        if (isEnabled()) trackEvent(eventName, dimensions(document, extra));
    }

    @Override
    public void trackLogin() {
        // Routed through the three-argument trackEvent so the enabled check and the merge apply
        // here too.
        trackEvent(PREFIX + "Login", null, null);
    }

    @Override
    public void trackLogout() {
        trackEvent(PREFIX + "Logout", null, null);
    }

    @Override
    public void trackLoginFailedWithError(AuthError error) {
        HashMap<String, Object> extra = new HashMap<>();
        // Only the code is sent, as text: a SIGN_IN error gives "-7"; the message is left out, and
        // a null error sends the event with no Error entry.
        if (error != null) extra.put(Error, String.valueOf(error.code()));
        trackEvent(PREFIX + "LoginFailed", null, extra);
    }

    @Override
    public void trackDocumentOpen(Document doc) {
        trackEvent(PREFIX + "DocumentOpen", doc, null);
    }

    @Override
    public void trackDownloadEnd(Document doc) {
        trackEvent(PREFIX + "DownloadEnd", doc, null);
    }

    @Override
    public void trackSubscriptionPurchase(String productId, String productName, double price, String currency, String transactionId) {
        trackEvent(PREFIX + "SubscriptionPurchase", null, purchase(productId, productName, price, currency, transactionId));
    }

    @Override
    public void trackSingleIssuePurchase(String productId, String productName, double price, String currency, String transactionId) {
        trackEvent(PREFIX + "SingleIssuePurchase", null, purchase(productId, productName, price, currency, transactionId));
    }

    private static HashMap<String, Object> purchase(String productId, String productName, double price, String currency, String transactionId) {
        HashMap<String, Object> extra = new HashMap<>();
        // The product ID uses the shared ProductID constant, while the other purchase fields are
        // named with PREFIX.
        extra.put(ProductID, productId);
        extra.put(PREFIX + "ProductName", productName);
        // The price is sent as text: 4.99 becomes "4.99", and 5 becomes "5.0".
        extra.put(PREFIX + "Price", String.valueOf(price));
        extra.put(PREFIX + "Currency", currency);
        extra.put(PREFIX + "TransactionID", transactionId);
        return extra;
    }
}
