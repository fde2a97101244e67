/*
 * STAND-IN (stubs/): Adobe AppMeasurement 3.x for Android (admsAppLibrary.jar,
 * com.adobe.adms.measurement), which was never published to Maven (the served adobeMobileLibrary
 * 4.x has a different API). Only the members the code calls, with their real names. Events are
 * written to the Android log (tag "ADMS-StandIn"); nothing is sent.
 */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class ADMS_Measurement {
    private static final String TAG = "ADMS-StandIn";
    private static ADMS_Measurement instance;

    private String reportSuiteIDs;
    private String trackingServer;
    private boolean offlineTrackingEnabled;
    private boolean debugLogging;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) instance = new ADMS_Measurement();
        return instance;
    }

    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        this.reportSuiteIDs = reportSuiteIDs;
        this.trackingServer = trackingServer;
    }

    public void setOfflineTrackingEnabled(boolean enabled) {
        offlineTrackingEnabled = enabled;
    }

    public void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        Log.i(TAG, "events '" + events + "' " + contextData + " (suite " + reportSuiteIDs + ")");
    }
}
