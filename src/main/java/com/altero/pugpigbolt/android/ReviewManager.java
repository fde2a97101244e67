package com.altero.pugpigbolt.android;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;

import java.util.Date;

/**
 * Asks for an in-app review once per app version, once enough foreground time has built up and the
 * version has been installed long enough.
 */
public class ReviewManager {

    /**
     * The version code is appended, so each version has its own install date and prompt flag. The
     * interaction-time key has no suffix and is reset instead.
     */
    private static final String versionInstallDateKey = "com.altero.bolt.versioninstalldate.";
    private static final String hasRequestedReviewOnVersionKey = "com.altero.bolt.reviewrequestedonversion.";
    private static final String reviewInteractionTimeKey = "com.altero.bolt.reviewinteractiontime";

    private static com.google.android.play.core.review.ReviewManager reviewManager;
    private static long reviewInteractionTime = 0;

    public static void trackLaunch() {
        // Records the time of the first launch of this version
        String key = versionInstallDateKey + App.getVersionCode();
        // A stored 0 counts as "never launched".
        boolean firstLaunch = UserDefaults.settings.getLong(key, 0) == 0;
        if (firstLaunch) {
            long installTime = new Date().getTime();
            UserDefaults.settings.edit().putLong(key, installTime).apply();

            // First launch of this version, so reset accumulated interaction time
            resetTimeInteracted();
        }
    }

    public static void resetTimeInteracted() {
        UserDefaults.settings.edit().remove(reviewInteractionTimeKey).apply();
        reviewInteractionTime = 0;
    }

    /**
     * An in-memory 0 means "not loaded yet", so the stored total is re-read. After a reset both
     * values are 0.
     */
    public static void addTimeInteracted(long timeMillis) {
        // Store time for which user has visibly interacted with the app (i.e. app is in the foreground)
        if (reviewInteractionTime == 0) {
            reviewInteractionTime = UserDefaults.settings.getLong(reviewInteractionTimeKey, 0);
        }
        reviewInteractionTime += timeMillis;
        UserDefaults.settings.edit().putLong(reviewInteractionTimeKey, reviewInteractionTime).apply();

        // Determine if user is sufficiently engaged to start the review dialog
        boolean isEngaged;
        if (AppUtils.isDebugMode()) {
            // Debug needs more than 30,000 ms of use and 60,000 ms since install.
            isEngaged = reviewInteractionTime > 30 * 1000 && timeSinceLastInstall() > 60 * 1000;
        }
        else {
            // Release needs 600,000 ms (10 min) of use and 259,200,000 ms (3 days) since install;
            // both still fit in int arithmetic. An unknown install time (-1) never passes.
            isEngaged = reviewInteractionTime > 10 * 60 * 1000 && timeSinceLastInstall() > 3 * 24 * 60 * 60 * 1000;
        }
        // The flag is written only when a flow completes, so every call past the thresholds
        // requests the flow again until then.
        if (isEngaged && canPromptForReview()) {
            requestReview();
        }

    }

    // Returns the number of milliseconds since this version was first launched, or -1 if unknown
    private static long timeSinceLastInstall() {
        String key = versionInstallDateKey + App.getVersionCode();
        long installTime = UserDefaults.settings.getLong(key, -1);
        return installTime >= 0 ? new Date().getTime() - installTime : -1;
    }

    private static boolean canPromptForReview() {
        String key = hasRequestedReviewOnVersionKey + App.getVersionCode();
        boolean hasRequestedReviewOnVersion = UserDefaults.settings.getBoolean(key, false);
        return !hasRequestedReviewOnVersion;
    }

    private static void requestReview() {
        App.getLog().d("Review requested");
        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(App.getContext());
        }

        // Before starting dialog, request flow from API

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // A failed request or no foreground activity records nothing, so a later call tries again.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Activity activity = App.foregroundActivity();
                if (activity != null) {

                    App.getLog().d("Launching review flow");
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, task.getResult());
                    flow.addOnCompleteListener(flowTask -> {
                        // The flow has finished; mark this version as prompted regardless of the result
                        App.getLog().d("Review flow completed");
                        String key = hasRequestedReviewOnVersionKey + App.getVersionCode();
                        UserDefaults.settings.edit().putBoolean(key, true).apply();
                    });
                }
            }
        });
    }
}
