// Stand-in for Apptentive's Apptentive entry point (apptentive-kit-android, not served), with the
// members AnalyticsAlchemer calls: register, engage, custom person data and the activity callback.
// Registration checks the key and signature; engagements are counted per event and, like person
// data, logged at the configured level. No interaction is ever shown and nothing leaves the device.
package apptentive.com.android.feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import apptentive.com.android.util.LogLevel;

public final class Apptentive {
    private static final String TAG = "Apptentive";

    /** Told once registration has finished. */
    public interface RegisterCallback {
        void onComplete(RegisterResult result);
    }

    private static ApptentiveConfiguration configuration;
    private static boolean registered;
    private static ApptentiveActivityInfo activityInfo;
    private static final Map<String, Integer> engagementCounts = new HashMap<>();
    private static final Map<String, Object> personCustomData = new HashMap<>();

    private Apptentive() {}

    /**
     * Registers the app with its key and signature; both must be set. The callback runs on the
     * main thread.
     */
    public static synchronized void register(Application application, ApptentiveConfiguration config, RegisterCallback callback) {
        configuration = config;
        final RegisterResult result;
        if (TextUtils.isEmpty(config.getApptentiveKey()) || TextUtils.isEmpty(config.getApptentiveSignature())) {
            registered = false;
            result = new RegisterResult.Failure("Apptentive key or signature missing");
        } else {
            registered = true;
            result = new RegisterResult.Success();
        }
        log(LogLevel.Info, "register " + (registered ? "succeeded" : "failed"));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(result));
        }
    }

    /**
     * Records an engagement of the event. Returns false when the SDK is not registered, in which
     * case nothing is recorded.
     */
    public static synchronized boolean engage(String event) {
        if (!registered) {
            log(LogLevel.Warning, "engage " + event + " before registration");
            return false;
        }
        Integer count = engagementCounts.get(event);
        engagementCounts.put(event, count == null ? 1 : count + 1);
        Activity activity = activityInfo != null ? activityInfo.getApptentiveActivityInfo() : null;
        log(LogLevel.Debug, "engage " + event + " (" + engagementCounts.get(event) + ")" + (activity != null ? " on " + activity.getClass().getSimpleName() : ""));
        return true;
    }

    public static synchronized void addCustomPersonData(String key, String value) {
        personCustomData.put(key, value);
        log(LogLevel.Debug, "person " + key + "=" + value);
    }

    public static synchronized void removeCustomPersonData(String key) {
        personCustomData.remove(key);
        log(LogLevel.Debug, "person " + key + " removed");
    }

    public static synchronized void registerApptentiveActivityInfoCallback(ApptentiveActivityInfo info) {
        activityInfo = info;
    }

    public static synchronized void unregisterApptentiveActivityInfoCallback() {
        activityInfo = null;
    }

    private static void log(LogLevel level, String message) {
        LogLevel configured = configuration != null ? configuration.getLogLevel() : LogLevel.Info;
        if (level.priority >= configured.priority) {
            Log.println(level.priority, TAG, message);
        }
    }
}
