/*
 * STAND-IN (stubs/): Google Analytics SDK v3 for Android (libGoogleAnalyticsServices.jar), which was
 * never published to Maven. Only the members the code calls, with their real names. Hits are
 * written to the Android log (tag "GAv3-StandIn"); nothing is sent.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static String customDimension(int index) {
        return "&cd" + index;
    }

    public static String customMetric(int index) {
        return "&cm" + index;
    }

    public static String contentGroup(int index) {
        return "&cg" + index;
    }
}
