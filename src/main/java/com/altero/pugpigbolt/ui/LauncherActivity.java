package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

/**
 * The launcher entry. It keeps the splash screen up until App has finished starting (waiting off
 * the main thread), reports the splash screen on the first launch of the process and a
 * notification open when started from one, then starts TabContainerActivity with the launch URI and
 * finishes.
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Set once any entry activity has shown in this process. UrlActivity sets it too, so a launch
     * through a URL is not reported as a splash screen.
     */
    public static boolean hasShownActivity = false;

    public static final String FROM_NOTIFICATION = "com.altero.pugpigbolt.ui.LauncherActivity.FROM_NOTIFICATION";
    public static final String NOTIFICATION_CAMPAIGN = "com.altero.pugpigbolt.ui.LauncherActivity.NOTIFICATION_CAMPAIGN";

    private static final String EXTRA_DEEP_LINK_SOURCE = "com.altero.pugpigbolt.navigation.EXTRA_DEEP_LINK_SOURCE";

    private volatile boolean ready = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(() -> !ready);
        super.onCreate(savedInstanceState);

        if (App.isReady()) {
            proceed();
        } else {
            App.INSTANCE.backgroundExecutor.execute(() -> {
                App.awaitReady();
                runOnUiThread(this::proceed);
            });
        }
    }

    private void proceed() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        ready = true;

        final Intent launchIntent = getIntent();
        if (!hasShownActivity) {
            hasShownActivity = true;
            App.getAnalytics().trackSplashScreenDisplayed();
        }
        if (launchIntent != null && launchIntent.getBooleanExtra(FROM_NOTIFICATION, false)) {
            App.getAnalytics().trackNotificationOpen(launchIntent.getStringExtra(NOTIFICATION_CAMPAIGN));
        }

        Intent intent = new Intent(this, TabContainerActivity.class);
        if (launchIntent != null && launchIntent.getData() != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(launchIntent.getData());
            intent.putExtra(EXTRA_DEEP_LINK_SOURCE, new App.DeepLinkSource(
                    launchIntent.getBooleanExtra(FROM_NOTIFICATION, false) ? "Notification" : "DeepLink"));
        }
        startActivity(intent);
        finish();
    }
}
