/*
 * Turns configuration and memory callbacks into log lines through App.getLog(). A configuration
 * change is logged only when its night-mode bits differ from the last ones seen, and trim requests
 * are logged as warnings or as verbose lines depending on their level.
 */
package com.altero.pugpigbolt.android;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.App;

/**
 * Logs the system's memory warnings and configuration changes for the whole app, so that the log
 * sent to support shows when the process was under memory pressure.
 */
public class AppComponentCallbacks implements ComponentCallbacks2 {

    /**
     * The masked night-mode bits of the last logged configuration; -1 matches no masked value, so
     * the first change always logs.
     */
    private int lastUiMode = -1;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Keeps only the night-mode bits, so a locale change with an unchanged night mode is not
        // logged, even though the logged line shows the locale.
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != lastUiMode) {
            lastUiMode = uiMode;
            App.getLog().d("Configuration changed: night mode %s, locale %s",
                    uiMode == Configuration.UI_MODE_NIGHT_YES ? "on" : "off",
                    newConfig.getLocales().isEmpty() ? "?" : newConfig.getLocales().get(0));
        }
    }

    @Override
    public void onLowMemory() {
        App.getLog().w("System is low on memory");
    }

    @Override
    public void onTrimMemory(int level) {
        // UI_HIDDEN lies numerically above RUNNING_MODERATE, so it is excluded here and logged
        // only at verbose level; lower levels are not logged.
        if (level >= TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_UI_HIDDEN) {
            App.getLog().w("Memory trim requested: %s", levelName(level));
        } else if (level == TRIM_MEMORY_UI_HIDDEN) {
            App.getLog().v("UI hidden");
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE: return "running moderate";
            case TRIM_MEMORY_RUNNING_LOW: return "running low";
            case TRIM_MEMORY_RUNNING_CRITICAL: return "running critical";
            case TRIM_MEMORY_BACKGROUND: return "background";
            case TRIM_MEMORY_MODERATE: return "moderate";
            case TRIM_MEMORY_COMPLETE: return "complete";
            // Any level not named above is logged as its plain number.
            default: return Integer.toString(level);
        }
    }
}
