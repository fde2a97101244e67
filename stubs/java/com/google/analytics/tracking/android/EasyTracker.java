/*
 * STAND-IN (stubs/): Google Analytics SDK v3 for Android (libGoogleAnalyticsServices.jar), which was
 * never published to Maven. Only the members the code calls, with their real names. Hits are
 * written to the Android log (tag "GAv3-StandIn"); nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final String TAG = "GAv3-StandIn";
    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "screen " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + params);
    }
}
