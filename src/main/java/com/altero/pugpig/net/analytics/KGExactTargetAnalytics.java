/*
 * Mirrors the app's analytics callbacks into the Salesforce Marketing Cloud SDK as tags and
 * attributes on the device's registration. init asks for the SDK asynchronously, and the ready
 * callback stores it in marketingCloudSdk. Until that happens, each tracking method only runs the
 * parent's logic and sends nothing. Once the SDK is ready, each tracking method calls its super
 * method first, then makes registration edits that are each committed on their own, and enables
 * push. Custom properties, login, logout, login failure and purchases also refresh the
 * LiveSubscriber attribute. SDK exceptions are caught and logged, never rethrown.
 */
package com.altero.pugpig.net.analytics;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KGExactTargetAnalytics extends KGAnalyticsContext {
    /**
     * Stays null until the SDK's ready callback runs, and every method checks it before touching
     * the SDK; this class keeps no queue of events that arrive earlier.
     */
    private MarketingCloudSdk marketingCloudSdk;
    /**
     * Suffix added to the custom analytics prefix to find the property whose value becomes the
     * contact key; changing it through the setter only affects later calls.
     */
    private String subscriberUserInfoKey = "SubscriberEmail";
    /**
     * Produces timestamps that end in a numeric zone offset such as +0100; the fixed Locale.UK
     * keeps the output independent of the device's default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);

    @Override
    public Object init(Dictionary info) {
        // The ready callback may run after init has returned, so tracking calls made in between
        // skip all SDK work.
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(MarketingCloudSdk sdk) {
                KGExactTargetAnalytics.this.marketingCloudSdk = sdk;
            }
        });
        return super.init();
    }

    @Override
    public void setCustomUserProperties(Dictionary customUserProperties) {
        // The parent is updated even when the SDK isn't ready, but the early return then skips
        // both the contact key and the LiveSubscriber refresh.
        super.setCustomUserProperties(customUserProperties);
        if (marketingCloudSdk == null) return;

        if (customUserProperties != null) {
            for (String key: customUserProperties.allKeys()) {
                Object value = customUserProperties.objectForKey(key);
                String currentValue = null;
                // A list contributes only its first element, and an empty list yields null and is
                // skipped; values of any other type are ignored.
                if (value instanceof ArrayList) {
                    ArrayList<String> list = (ArrayList<String>)value;
                    currentValue = list.isEmpty() ? null : list.get(0);
                } else if (value instanceof String) {
                    currentValue = (String)value;
                }
                // Uses contains rather than equality, so with the default suffix a longer key such
                // as the prefix plus SubscriberEmail2 also matches. If several keys match, each
                // commit overwrites the contact key and the last one iterated wins.
                if (currentValue != null && key.contains("http://schema.pugpig.com/custom_analytics/" + subscriberUserInfoKey)) {
                    if (marketingCloudSdk != null) {
                        try {
                            marketingCloudSdk.getRegistrationManager().edit().setContactKey(currentValue).commit();
                        } catch (Exception e) {
                            PPLog.Log("KGExactTargetAnalytics: setCustomUserProperties setSubscriberKey: %s=%s, error: %s", subscriberUserInfoKey, currentValue, e.getMessage());
                        }
                    }
                }
            }
        }
        // Runs whenever the SDK is ready, even if the dictionary is null or had no matching key.
        setIfAppStoreSubscriber();
    }

    /**
     * Writes the purchase manager's current subscriber state to the LiveSubscriber attribute as
     * the string "True" or "False", replacing whatever was stored before.
     */
    private void setIfAppStoreSubscriber() {
        if (marketingCloudSdk != null) {
            String isAppStoreSubscriberFlag = PPPurchasesManager.sharedManager().isSubscriber() ? "True" : "False";
            try {
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LiveSubscriber", isAppStoreSubscriberFlag).commit();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: setIfAppStoreSubscriber: %s, error: %s", isAppStoreSubscriberFlag, e.getMessage());
            }
        }
    }

    public void setSubscriberUserInfoKey(String subscriberUserInfoKey) {
        this.subscriberUserInfoKey = subscriberUserInfoKey;
    }

    public String subscriberUserInfoKey() {
        return subscriberUserInfoKey;
    }

    // User Profile

    @Override
    public void trackLogin() {
        super.trackLogin();

        if (marketingCloudSdk != null) {
            try {
                // Each edit is committed separately; if one throws, the remaining steps in this
                // block, including enablePush, are skipped, but the LiveSubscriber refresh below
                // still runs because it sits outside the try.
                marketingCloudSdk.getRegistrationManager().edit().addTags("LoggedIn").commit();
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LastLogin", getCurrentTime()).commit();
                // Clearing the logout time and any earlier failure leaves LastLogin as the only
                // login-state attribute, the reverse of what trackLogout leaves behind.
                marketingCloudSdk.getRegistrationManager().edit().clearAttributes("LastLogout").commit();
                marketingCloudSdk.getRegistrationManager().edit().clearAttributes("LoginFailure").commit();
                marketingCloudSdk.getPushMessageManager().enablePush();

            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackLogin: ERROR: %s", e.getLocalizedMessage());
            }

            setIfAppStoreSubscriber();
        }
    }

    @Override
    public void trackLogout() {
        super.trackLogout();

        if (marketingCloudSdk != null) {
            try {
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LastLogout", getCurrentTime()).commit();
                marketingCloudSdk.getRegistrationManager().edit().clearAttributes("LastLogin").commit();
                marketingCloudSdk.getPushMessageManager().enablePush();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics trackLogout: %s=null, error: %s", subscriberUserInfoKey, e.getMessage());
            }

            setIfAppStoreSubscriber();
        }
    }

    @Override
    public void trackLoginFailedWithError(AuthError error) {
        super.trackLoginFailedWithError(error);

        if (marketingCloudSdk != null) {
            String data;
            // Known codes map to fixed labels, so AuthError.NO_INTERNET stores "No Internet
            // Connection"; any other code falls back to the error's own message, or to "Unknown"
            // when it has none.
            switch (error.code()) {
                case AuthError.NETWORK:
                    data = "Network Failure";
                    break;
                case AuthError.NO_INTERNET:
                    data = "No Internet Connection";
                    break;
                case AuthError.EXPIRED:
                    data = "Subscription  Expired";
                    break;
                case AuthError.SIGN_IN:
                    data = "Sign In";
                    break;
                case AuthError.UNKNOWN:
                    data = "Unknown";
                    break;
                default:
                    data = (error.getMessage() != null) ? error.getMessage() : "Unknown";
                    break;
            }
            try {
                // Overwrites any previous failure label; a later trackLogin clears it again.
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LoginFailure", data).commit();
                marketingCloudSdk.getPushMessageManager().enablePush();

            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackLoginFailedWithError: ERROR: %s", e.getLocalizedMessage());
            }
            setIfAppStoreSubscriber();
        }
    }

    // Document

    @Override
    public void trackDocumentOpen(Document doc) {
        super.trackDocumentOpen(doc);

        if (marketingCloudSdk != null) {
            try {
                // Adds one tag per distinct document uuid, so reopening the same document adds the
                // same tag again rather than a new one.
                marketingCloudSdk.getRegistrationManager().edit().addTags("EditionOpened:" + doc.uuid()).commit();
                marketingCloudSdk.getPushMessageManager().enablePush();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackDocumentOpen: ERROR: %s", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void trackDownloadEnd(Document doc) {
        super.trackDownloadEnd(doc);

        if (marketingCloudSdk != null) {
            try {
                marketingCloudSdk.getRegistrationManager().edit().addTags("DocumentCompleted:" + doc.uuid()).commit();
                // The timestamps come from separate getCurrentTime calls, so the two attributes
                // can differ if a second boundary passes between them.
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LastDownloadCompleted", getCurrentTime()).commit();

                // Only documents that don't require authorisation update
                // LastFreeDownloadCompleted; other documents leave its previous value in place.
                if (! doc.requiresAuthorisation()) {
                    marketingCloudSdk.getRegistrationManager().edit().setAttribute("LastFreeDownloadCompleted", getCurrentTime()).commit();
                }
                marketingCloudSdk.getPushMessageManager().enablePush();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackDownloadEnd: ERROR: %s", e.getLocalizedMessage());
            }
        }
    }

    // Purchase

    @Override
    public void trackSubscriptionPurchase(String productId, String productName, double price, String currency, String transactionId) {
        super.trackSubscriptionPurchase(productId, productName, price, currency, transactionId);

        if (marketingCloudSdk != null) {
            try {
                // The tag is keyed by product id, so each distinct subscription product gets its
                // own tag.
                marketingCloudSdk.getRegistrationManager().edit().addTags("SubscriptionPurchased:" + productId).commit();
                marketingCloudSdk.getRegistrationManager().edit().setAttribute("LastSubscriptionPurchase", getCurrentTime()).commit();
                marketingCloudSdk.getPushMessageManager().enablePush();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackSubscriptionPurchase: ERROR: %s", e.getLocalizedMessage());
            }
            setIfAppStoreSubscriber();
        }
    }

    @Override
    public void trackSingleIssuePurchase(String productId, String productName, double price, String currency, String transactionId) {
        super.trackSingleIssuePurchase(productId, productName, price, currency, transactionId);

        if (marketingCloudSdk != null) {
            try {
                marketingCloudSdk.getRegistrationManager().edit().addTags("SingleIssuePurchased:" + productId).commit();
                marketingCloudSdk.getPushMessageManager().enablePush();
            } catch (Exception e) {
                PPLog.Log("KGExactTargetAnalytics: trackSingleIssuePurchase: ERROR: %s", e.getLocalizedMessage());
            }
            setIfAppStoreSubscriber();
        }
    }

    /**
     * Formats the current instant in the device's default time zone with the shared dateFormat.
     */
    private String getCurrentTime() {
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
