package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * Tells whether the app is in the foreground by counting started activities: the callback gets
 * true when the first activity starts and false when the last one stops. A configuration change
 * (an activity recreated for rotation) is not reported as going to the background.
 */
public class AppActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final IRunnableWith<Boolean> onForegroundChanged;
    private int startedActivities = 0;
    private boolean changingConfiguration = false;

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
                onForegroundChanged.run(true);
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            if (activity.isChangingConfigurations()) {
                changingConfiguration = true;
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
