package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;
import java.util.Locale;

/**
 * What the publisher's server said about a store subscription: whether it is active, its message,
 * the editions it grants, and information about the user.
 */
public class Subscription {
    private final String provider;
    private ArrayList<String> userInfo = new ArrayList<>();
    private String subscriptionMessage;
    private boolean subscriptionActive;
    private ArrayList<String> issues;

    public Subscription(String provider) {
        this.provider = provider;
    }

    public String provider() {
        return provider;
    }

    /**
     * The user's categories as the server lists them, each "scheme|term".
     */
    public void setUserInfo(ArrayList<String> categories) {
        userInfo = categories == null ? new ArrayList<>() : new ArrayList<>(categories);
    }

    /**
     * The user's categories: scheme to the list of its terms. A category without a scheme is
     * listed under its own text with no terms.
     */
    public Dictionary userInfo() {
        Dictionary info = new Dictionary();
        for (String category : userInfo) {
            int bar = category.lastIndexOf('|');
            String scheme = bar < 0 ? category : category.substring(0, bar);
            @SuppressWarnings("unchecked")
            ArrayList<String> terms = (ArrayList<String>) info.objectForKey(scheme);
            if (terms == null) {
                terms = new ArrayList<>();
                info.setObject(terms, scheme);
            }
            if (bar >= 0) terms.add(category.substring(bar + 1));
        }
        return info;
    }

    public void setSubscriptionMessage(String message) {
        subscriptionMessage = message;
    }

    public String message() {
        return subscriptionMessage;
    }

    public void setSubscriptionActive(boolean active) {
        subscriptionActive = active;
    }

    public boolean subscriptionActive() {
        return subscriptionActive;
    }

    /**
     * The product identifiers of the editions the subscription grants (lower case), or null for
     * none.
     */
    public void setIssues(ArrayList<String> issues) {
        this.issues = issues;
    }

    public boolean grantsAccessToIdentifier(String identifier) {
        return identifier != null && issues != null && issues.contains(identifier.toLowerCase(Locale.ROOT).trim());
    }
}
