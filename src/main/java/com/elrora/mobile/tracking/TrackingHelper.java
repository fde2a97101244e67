/*
 * Sets up the shared ADMS_Measurement instance from an Activity and sends custom events through
 * it. trackCustomEvents fetches the shared instance without an Activity, so
 * configureAppMeasurement is expected to run first.
 */
package com.elrora.mobile.tracking;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

public class TrackingHelper {

    public static void configureAppMeasurement(Activity activity) {
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);

        String reportSuite = "";
        String reportServer = "";
        measurement.configureMeasurement(reportSuite, reportServer);

        // Queue tracking calls while offline
        measurement.setOfflineTrackingEnabled(true);

        boolean isDebugOutputEnabled = false;
        measurement.setDebugLogging(isDebugOutputEnabled);
    }

    public static void trackCustomEvents(String event,
                                         Hashtable<String, Object> data) {
        // The event name and context table are passed on unchanged.
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
        measurement.trackEvents(event, data);
    }

}
