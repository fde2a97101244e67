package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * Tells whether the app is in the foreground by counting started activities: the callback gets
 * true once the first activity to start has resumed (after its onPostResume, so that the activity
 * still sees the app as coming back from the background there) and false when the last one stops.
 * A configuration change (an activity recreated for rotation) is not reported as going to the
 * background.
 */
public class AppActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final IRunnableWith<Boolean> onForegroundChanged;
    private int startedActivities = 0;
    private boolean changingConfiguration = false;
    private boolean foregroundPending = false;

    public AppActivityLifeCycleCallbacks(IRunnableWith<Boolean> onForegroundChanged) {
        this.onForegroundChanged = onForegroundChanged;
    }

    public boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (startedActivities++ == 0) {
            if (changingConfiguration) {
                changingConfiguration = false;
            } else {
                foregroundPending = true;
            }
        }
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
        if (foregroundPending) {
            foregroundPending = false;
            onForegroundChanged.run(true);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            if (activity.isChangingConfigurations()) {
                changingConfiguration = true;
            } else if (foregroundPending) {
                // Stopped before it resumed: the foreground was never reported.
                foregroundPending = false;
            } else {
                onForegroundChanged.run(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
