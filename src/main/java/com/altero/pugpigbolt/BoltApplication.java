package com.altero.pugpigbolt;

import android.app.Application;

/**
 * The manifest's application class: builds the app's process state before the first activity,
 * service or worker runs.
 */
public class BoltApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        App.INSTANCE.init(this, getString(R.string.app_name));
    }
}
