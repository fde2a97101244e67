/*
 * Sends each screen change, setting and event to every analytics provider in an ordered list. init
 * builds that list from the configuration's analytics dictionary by loading each key as a class
 * through reflection, and addProvider can add more. Every other method loops over the list in
 * insertion order. Plain events go through one helper that prefixes the name and attaches at most
 * one key/value pair. Login, document, download and purchase events go to each provider's own
 * typed method instead.
 */
package com.altero.pugpig.net.analytics;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPAnalyticsManager;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.ui.PPMConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reports screens and events to the analytics providers named in the config's "Analytics"
 * dictionary. There is one instance, shared with its subclass PPAnalyticsManager (which adds the
 * screen names of the Pugpig products).
 */
public class KGAnalyticsManager {
    /**
     * Protected so a subclass can store the instance it creates; nothing in this class assigns it.
     */
    protected static KGAnalyticsManager sharedInstance;

    /**
     * Filled only by init and addProvider, which both skip null, so the loops below never meet a
     * null entry; list order is the order in which providers receive each call.
     */
    private final List<KGAnalyticsContext> providers = new ArrayList<>();
    /**
     * Last name passed to setScreen, null before the first call; it is updated even when the list
     * is empty.
     */
    private String currentScreen;

    /**
     * The shared manager; the first caller creates a PPAnalyticsManager.
     */
    public static KGAnalyticsManager sharedInstance() {
        return sharedInstance != null ? sharedInstance : PPAnalyticsManager.sharedInstance();
    }

    /**
     * Creates the providers of the config's "Analytics" dictionary.
     */
    public Object init() {
        Dictionary analytics = PPMConfig.sharedConfig().analyticsDictionary();
        // Each call appends to the list without clearing it first.
        for (String name : analytics.allKeys()) {
            Object info = analytics.objectForKey(name);
            // A key whose value is not a Dictionary still gets a provider, initialised with an
            // empty Dictionary.
            KGAnalyticsContext provider = providerNamed(name, info instanceof Dictionary ? (Dictionary) info : new Dictionary());
            if (provider != null) {
                providers.add(provider);
            }
        }
        return this;
    }

    private static KGAnalyticsContext providerNamed(String name, Dictionary info) {
        // A key without a dot is treated as a simple class name in this package, so
        // "SimpleAnalytics" loads com.altero.pugpig.net.analytics.SimpleAnalytics; a key with a
        // dot is used as the full class name.
        String className = name.contains(".") ? name : KGAnalyticsManager.class.getPackage().getName() + "." + name;
        try {
            // Needs a no-argument constructor; a missing class, a missing or inaccessible
            // constructor, or a constructor that throws all end in the catch below, and the entry
            // is skipped.
            Object provider = Class.forName(className).getDeclaredConstructor().newInstance();
            if (provider instanceof KGAnalyticsContext) {
                Object initialised = ((KGAnalyticsContext) provider).init(info);
                // If the provider's init returns another KGAnalyticsContext, that object is kept
                // in place of the one created; any other result, including null, keeps the created
                // object.
                return initialised instanceof KGAnalyticsContext ? (KGAnalyticsContext) initialised : (KGAnalyticsContext) provider;
            }
            Log.log("KGAnalyticsManager: %s is not an analytics provider", className);
        } catch (Throwable e) {
            Log.log("KGAnalyticsManager: analytics provider %s not available: %s", className, e.toString());
        }
        return null;
    }

    public void addProvider(KGAnalyticsContext provider) {
        if (provider != null) providers.add(provider);
    }

    public List<KGAnalyticsContext> providers() {
        // A copy, so callers cannot add or remove providers through it; the provider objects
        // themselves are shared.
        return new ArrayList<>(providers);
    }

    public String currentScreen() {
        return currentScreen;
    }

    public void setScreen(String screenName) {
        // The cast selects the Document overload rather than leaving the null ambiguous.
        setScreen(screenName, (Document) null);
    }

    public void setScreen(String screenName, Document document) {
        currentScreen = screenName;
        for (KGAnalyticsContext provider : providers) {
            provider.trackScreen(screenName, document);
        }
    }

    public void setCustomUserProperties(Dictionary properties) {
        for (KGAnalyticsContext provider : providers) provider.setCustomUserProperties(properties);
    }

    public void setVersion(String version) {
        for (KGAnalyticsContext provider : providers) provider.setVersion(version);
    }

    public void setEnabled(boolean enabled) {
        for (KGAnalyticsContext provider : providers) provider.setEnabled(enabled);
    }

    private void event(String name, Document document, String key, Object value) {
        // One map per event, and the same instance is passed to every provider in the loop.
        HashMap<String, Object> extra = new HashMap<>();
        // The pair is added only when both key and value are non-null, so trackTextResize(null)
        // sends an empty map.
        if (key != null && value != null) extra.put(key, value);
        for (KGAnalyticsContext provider : providers) {
            provider.trackEvent(KGAnalyticsContext.PREFIX + name, document, extra);
        }
    }

    public void trackBuyAction(Document doc) { event("BuyAction", doc, null, null); }

    public void trackDownloadAction(Document doc) { event("DownloadAction", doc, null, null); }

    public void trackPreviewAction(Document doc) { event("PreviewAction", doc, null, null); }

    public void trackArchive(Document doc) { event("Archive", doc, null, null); }

    public void trackTextResize(String size) { event("TextResize", null, KGAnalyticsContext.Value, size); }

    public void trackUserDataCapture() { event("UserDataCapture", null, null, null); }

    public void trackUserDataCaptureFailedWithError(Exception error) {
        // A null error adds no pair, but an error with a null message adds the text "null",
        // because String.valueOf turns null into that word.
        event("UserDataCaptureFailed", null, KGAnalyticsContext.Error, error == null ? null : String.valueOf(error.getMessage()));
    }

    public void trackAudioAddEditionToQueue(String editionName) { event("AudioAddEditionToQueue", null, KGAnalyticsContext.Value, editionName); }

    public void trackAudioAddSectionToQueue(String sectionName) { event("AudioAddSectionToQueue", null, KGAnalyticsContext.Value, sectionName); }

    /**
     * These bypass event so each provider chooses its own name and dimensions; SimpleAnalytics,
     * for one, turns them into prefixed events.
     */
    public void trackLogin() {
        for (KGAnalyticsContext provider : providers) provider.trackLogin();
    }

    public void trackLogout() {
        for (KGAnalyticsContext provider : providers) provider.trackLogout();
    }

    public void trackLoginFailedWithError(AuthError error) {
        for (KGAnalyticsContext provider : providers) provider.trackLoginFailedWithError(error);
    }

    public void trackDocumentOpen(Document doc) {
        for (KGAnalyticsContext provider : providers) provider.trackDocumentOpen(doc);
    }

    public void trackDownloadEnd(Document doc) {
        for (KGAnalyticsContext provider : providers) provider.trackDownloadEnd(doc);
    }

    public void trackSubscriptionPurchase(String productId, String productName, double price, String currency, String transactionId) {
        for (KGAnalyticsContext provider : providers) provider.trackSubscriptionPurchase(productId, productName, price, currency, transactionId);
    }

    public void trackSingleIssuePurchase(String productId, String productName, double price, String currency, String transactionId) {
        for (KGAnalyticsContext provider : providers) provider.trackSingleIssuePurchase(productId, productName, price, currency, transactionId);
    }
}
