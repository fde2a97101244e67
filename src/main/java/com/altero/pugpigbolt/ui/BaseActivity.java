package com.altero.pugpigbolt.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Base of the app's screens. It applies the bundle's locale before the views are made, keeps
 * screenshots out when the config's disable_screenshots is set, locks phones to portrait under
 * portrait_locking "phoneOnly", and keeps App's foreground and topmost activity up to date: the
 * foreground one is set while resumed and cleared on pause, the topmost one is the last resumed and
 * is cleared only when that activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        App.setLocaleForActivity(this);
        super.onCreate(savedInstanceState);

        if (App.getConfig() != null && App.getConfig().disableScreenshots) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        revalidateOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setForegroundActivity(this);
        App.setTopmostActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (App.foregroundActivity() == this) {
            App.setForegroundActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (App.topmostActivity() == this) {
            App.setTopmostActivity(null);
        }
    }

    /**
     * Applies the configured orientation: portrait on phones under phoneOnly locking, otherwise
     * whatever the device chooses. Screens that force an orientation for themselves call this to
     * hand it back.
     */
    public void revalidateOrientation() {
        final BoltConfig config = App.getConfig();
        final boolean lockPortrait = config != null
                && config.portraitLocking == BoltConfig.LockingLevel.phoneOnly
                && App.getDevice() != null && App.getDevice().isPhone();
        setRequestedOrientation(lockPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
