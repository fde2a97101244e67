/*
 * Sends app analytics to the Apptentive SDK by registering with the configured app key and
 * signature, tracking the resumed activity through lifecycle callbacks, and engaging Apptentive
 * events on that activity's UI thread for actions and screen views. User properties from
 * setUserInfo become custom person data. After any are set, three known dimensions that arrive
 * with later events or screens are pushed as person data, but only when their value differs from
 * the cached one. A "BoltLogout" action removes every recorded person-data key and resets the gate
 * and caches.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apptentive.com.android.feedback.Apptentive;
import apptentive.com.android.feedback.ApptentiveActivityInfo;
import apptentive.com.android.feedback.ApptentiveConfiguration;
import apptentive.com.android.util.LogLevel;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyticsAlchemer extends AnalyticsProvider implements Application.ActivityLifecycleCallbacks, ApptentiveActivityInfo {
    /**
     * Becomes true only in the register callback; until then sendEvent and setScreen engage
     * nothing.
     */
    private boolean registered = false;
    /**
     * Set by setUserInfo with non-empty properties and cleared on logout; while false,
     * setAdditionalUserInfo pushes nothing.
     */
    private boolean canSetUserDimensions = false;
    /**
     * Every key written as custom person data, so that logout can remove them all; the set keeps
     * duplicates out.
     */
    private Set<String> personCustomDataKeys = new HashSet<>();
    /**
     * Last value pushed for each dimension; null means nothing has been pushed since start or the
     * last logout, so the next non-null value is always sent.
     */
    private String cachedSubscriberStatus;
    private String cachedNotificationStatus;
    private String cachedHasSingleIssuePurchases;
    /**
     * Set on resume and cleared on pause, so it is null while no activity is in the foreground.
     */
    private Activity currentActivity;

    public AnalyticsAlchemer(BoltConfig.AlchemerConfig config, boolean isAggregate) {
        super(config, isAggregate);

        ApptentiveConfiguration configuration = new ApptentiveConfiguration(config.appKey, config.appSignature);
        configuration.setLogLevel(AppUtils.isDebugMode() ? LogLevel.Debug : LogLevel.Warning);
        // Registration needs an Application context; without one, registered stays false and no
        // event is ever engaged.
        if (App.getContext() instanceof Application) {
            Apptentive.register((Application)App.getContext(), configuration, result -> registered = true);
        }

        // Without these callbacks currentActivity never gets set, which also blocks every engage
        // call.
        if (App.getContext() instanceof Application) {
            ((Application)App.getContext()).registerActivityLifecycleCallbacks(this);
        }
        App.getLog().i("AnalyticsAlchemer: Set up complete");
    }

    @Override
    public void sendEvent(String action, String category, String label, Map<String, String> dimensions) {
        // Person data is updated before the event is engaged.
        setAdditionalUserInfo(dimensions);
        // Read into a local because onActivityPaused can null the field between the check and the
        // posted lambda.
        Activity activity = currentActivity;
        if (registered && activity != null) {
            activity.runOnUiThread(() -> Apptentive.engage(action));
        }
        // Cleanup runs after the logout event itself has been engaged.
        if ("BoltLogout".equals(action)) {
            for (String key : personCustomDataKeys) {
                Apptentive.removeCustomPersonData(key);
            }
            personCustomDataKeys.clear();
            canSetUserDimensions = false;
            // Resetting the caches makes the next login push these values again, even if they are
            // unchanged.
            cachedSubscriberStatus = cachedNotificationStatus = cachedHasSingleIssuePurchases = null;
        }

    }

    @Override
    public void setScreen(String screen, Map<String, String> dimensions) {
        setAdditionalUserInfo(dimensions);
        Activity activity = currentActivity;
        if (registered && activity != null) {
            // All article views share one event name
            String eventName = screen.startsWith("/Timeline/ArticleView/") ||
                    screen.startsWith("/SavedTimeline/ArticleView/") ||
                    screen.startsWith("/Deeplink/ArticleView/")
                    ? "BoltScreenView" + "_articleview"
                    : "BoltScreenView" + screen.replace("/", "_");

            activity.runOnUiThread(() -> Apptentive.engage(eventName));
        }
    }

    @Override
    public void setUserInfo(Map<String, String> properties, Map<String, List<String>> entitlements) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // The incoming key goes through stringDimensionFor and then shortDimensionFor before
            // it is stored, and the same short key is recorded for removal.
            String key = Analytics.UserDimension.shortDimensionFor(Analytics.Dimension.stringDimensionFor(entry.getKey()));
            Apptentive.addCustomPersonData(key, entry.getValue());
            personCustomDataKeys.add(key);
        }
        // Empty properties leave the flag as it was and do not reset it.
        if (!properties.isEmpty()) {
            canSetUserDimensions = true;
        }
    }

    private void setAdditionalUserInfo(Map<String, String> dimensions) {
        if (!canSetUserDimensions) {
            return;
        }
        for (Map.Entry<String, String> info : dimensions.entrySet()) {
            String key = info.getKey();
            String value =  info.getValue();
            // Empty keys and null values are skipped, so a null never clears a cached value.
            if (key.isEmpty() || value == null)  {
                continue;
            }
            switch (key) {
                case "pugpigSubscriberStatus":
                    // For example, if "active" is cached, another "active" sends nothing, while
                    // "lapsed" is pushed and becomes the new cached value.
                    if (!value.equals(cachedSubscriberStatus)) {
                        cachedSubscriberStatus = value;
                        Apptentive.addCustomPersonData(Analytics.UserDimension.shortDimensionFor(key), value);
                        personCustomDataKeys.add(Analytics.UserDimension.shortDimensionFor(key));
                    }
                    break;
                case "pugpigNotificationsAllowedStatus":
                    if (!value.equals(cachedNotificationStatus)) {
                        cachedNotificationStatus = value;
                        Apptentive.addCustomPersonData(Analytics.UserDimension.shortDimensionFor(key), value);
                        personCustomDataKeys.add(Analytics.UserDimension.shortDimensionFor(key));
                    }
                    break;
                case "pugpigHasSingleIssuePurchases":
                    if (!value.equals(cachedHasSingleIssuePurchases)) {
                        cachedHasSingleIssuePurchases = value;
                        Apptentive.addCustomPersonData(Analytics.UserDimension.shortDimensionFor(key), value);
                        personCustomDataKeys.add(Analytics.UserDimension.shortDimensionFor(key));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
        // Registered again on each resume so Apptentive can ask this object for the current
        // activity.
        Apptentive.registerApptentiveActivityInfoCallback(this);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Apptentive.unregisterApptentiveActivityInfoCallback();
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public Activity getApptentiveActivityInfo() {
        return  currentActivity;
    }
}
