package com.altero.pugpigbolt;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The manifest's application class: builds the app's process state before the first activity,
 * service or worker runs. WorkManager starts on demand with the default configuration.
 */
public class BoltApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        App.INSTANCE.init(this, getString(R.string.app_name));
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
