/*
 * Sends screen views, events, the user id and the app version to Firebase Analytics, reshaping
 * names and values to fit Firebase's limits. init starts the default Firebase app if needed and
 * stores the FirebaseAnalytics instance that every other method uses, so it must run first.
 * trackScreen and trackEvent both build their parameters through dimensions, which filters the
 * supplied map against the current screen and user properties, joins lists, escapes keys and
 * truncates values. The user id comes from a custom user property, and setVersion stores a
 * shortened version string as a user property.
 */
package com.altero.pugpig.net.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class KGFirebaseAnalytics extends SimpleAnalytics {

    private FirebaseAnalytics _firebaseAnalytics;

    /**
     * Prefixes become short tags: KGAnalyticsContext followed by Foo becomes KGFoo, and the custom
     * analytics prefix followed by Sub-Type becomes KGU_Sub-Type, then KGU_Sub_Type after
     * cleaning.
     */
    private static String escapedKey(String key) {
        String escaped = key;
        if (key.startsWith("KGAnalyticsContext")) {
            escaped = "KG" + key.substring(18);
        } else if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {
            escaped = "KGU_" + key.substring(42);
        } else if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
            escaped = "KGT_" + key.substring(37);
        }

        // Tested on the original key and applied after the prefix rules, so "google_x" becomes
        // "pp_google_x".
        if (key.startsWith("google_") || key.startsWith("ga_") || key.startsWith("firebase")) {
            escaped = "pp_" + key;
        }

        StringBuilder sb = new StringBuilder(escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char ch = escaped.charAt(i);
            // Always replace any non-alphanumeric characters with underscores.
            if (!Character.isLetterOrDigit(ch)) {
                ch = '_';
            }
            // Don't start with an underscore.
            if (ch == '_' && sb.length() <= 0) {
                continue;
            }
            sb.append(ch);
        }
        escaped = sb.toString();

        // The cut happens after cleaning, so the result never exceeds 40 characters.
        if (escaped.length() > 40) {
            escaped = escaped.substring(0, 40);
        }
        return escaped;
    }

    /**
     * Screen names and values are cut to 100 characters, and shorter strings are returned
     * unchanged.
     */
    private static String escapedScreenName(String screenName) {
        return screenName.length() > 100 ? screenName.substring(0, 100) : screenName;
    }
    private static String escapedValue(String value) {
        return value.length() > 100 ? value.substring(0, 100) : value;
    }

    private void startFirebase() {
        // Initialise the default Firebase app if it isn't available yet
        try {
            // getInstance throws IllegalStateException when the default app hasn't been
            // initialised, and that exception is the signal to initialise it with the application
            // context.
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            FirebaseApp.initializeApp(Application.context());
        }
    }

    @Override
    public Object init(Dictionary analyticsInfo) {
        super.init(analyticsInfo);

        startFirebase();

        _firebaseAnalytics = FirebaseAnalytics.getInstance(Application.context());

        if (PPConfig.isDevelopmentMode()) {
            PPLog.Log("KGFirebaseAnalytics: To enable Firebase's analytics logging use these adb commands:\nadb shell setprop log.tag.FA VERBOSE\nadb shell setprop log.tag.FA-SVC VERBOSE");
        }

        return this;
    }

    @Override
    public void setCustomUserProperties(Dictionary customUserProperties) {
        super.setCustomUserProperties(customUserProperties);

        if (customUserProperties != null) {

            Set<String> keys = customUserProperties.map().keySet();
            // Stops at the first key that starts with the prefix plus UserID, whether or not it
            // yields an id. Only a non-empty list sets the user id, from its first element, and a
            // plain string value is ignored.
            for (String key : keys) {
                if (key.startsWith("http://schema.pugpig.com/custom_analytics/" + "UserID")) {
                    Object value = customUserProperties.objectForKey(key);
                    if (value instanceof ArrayList) {
                        ArrayList<String> list = (ArrayList<String>) value;
                        if (list.size() > 0) {
                            _firebaseAnalytics.setUserId(list.get(0));
                        }
                    }
                    break;
                }
            }
        }
    }

    private Bundle dimensions(HashMap<String, Object> dimensions)
    {
        Bundle bundle = new Bundle();
        int count = 0;
        // Keys found in screen properties are dropped, keys found in user properties are kept only
        // with the custom analytics prefix, and keys found in neither are kept. For example, a
        // user property made of the prefix plus Tier holding ["a","b"] becomes the parameter
        // KGU_Tier = "a,b".
        for (String key : dimensions.keySet()) {
            String propertyName = key;
            Object value = customScreenProperties().objectForKey(key);

            if (value != null) {
                // Keys that are screen properties are skipped
                propertyName = null;
            } else {
                value = customUserProperties().objectForKey(key);

                // User properties are only sent when they carry the custom analytics prefix
                if (value != null && propertyName.startsWith("http://schema.pugpig.com/custom_analytics/") == false)
                    propertyName = null;
            }

            Object escapedValue = null;
            if (propertyName != null) {
                escapedValue = dimensions.get(propertyName);
            }

            if (escapedValue != null) {
                if (escapedValue instanceof ArrayList) {
                    escapedValue = StringUtils.componentsJoinedByString((ArrayList<String>)escapedValue, ",");
                }

                if (escapedValue instanceof String) {
                    bundle.putString(escapedKey(propertyName), escapedValue((String)escapedValue));
                }

                // The count rises for any non-null value, even one that isn't a String and so was
                // never added, and the loop stops after 25 such values. Keys that escape to the
                // same name overwrite each other in the bundle.
                if (++count == 25) {
                    break;
                }
            }
        }
        return bundle;
    }

    @Override
    public void trackScreen(String screenName, HashMap<String, Object> dimensions)
    {
        // Screens are logged only while an activity is on top; otherwise the call does nothing.
        if (Application.topActivity() != null) {
            Bundle bundle = dimensions(dimensions);
            String escScreenName = escapedScreenName(screenName);
            // Put after the dimensions, so these override any dimension whose key escapes to the
            // same name.
            bundle.putString("screen_name", escScreenName);
            bundle.putString("screen_class", escScreenName);
            _firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> dimensions)
    {
        Bundle bundle = dimensions(dimensions);
        // The event name gets the same escaping as parameter keys, so "Page View" becomes
        // "Page_View".
        _firebaseAnalytics.logEvent(escapedKey(eventName), bundle);
    }

    @Override
    public void setVersion(String version)
    {
        super.setVersion(version);
        // "Android PP X rev Y" becomes "A.PP X rY" before it is stored as PP_Version.
        String versionName = version.replace("Android PP ", "A.PP ").replace(" rev ", " r");
        _firebaseAnalytics.setUserProperty("PP_Version", versionName);
    }

    @Override
    public void setEnabled(boolean isOn)
    {
        // The flag goes straight to Firebase's collection switch, without calling the parent.
        _firebaseAnalytics.setAnalyticsCollectionEnabled(isOn);
    }
}
