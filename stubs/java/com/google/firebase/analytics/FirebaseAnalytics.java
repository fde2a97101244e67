/*
 * STAND-IN (stubs/): Google Analytics for Firebase, com.google.firebase:firebase-analytics, which the
 * registry does not serve. Only the members the code calls, with their real names. Events and
 * properties are written to the Android log (tag "FA-StandIn") and kept in memory; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FA-StandIn";
    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        loggedEvents.add(name);
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }

    /** Stand-in only: the events logged so far. */
    public List<String> loggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
