package com.altero.pugpigbolt.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A start that is not the first, with a startup interstitial in the theme: the tab screen requests
 * the ad once at start, and again after the brand cover when the app comes back from the background.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = StartupInterstitialTest.DeviceApp.class)
public class StartupInterstitialTest {

    /** An app that has run this version before, with bundle 4: the stock bundle with the interstitial in its theme. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("theme.json", theme -> theme
                    .replace("\"startup_interstitial_google_adunit\": \"\"", "\"startup_interstitial_google_adunit\": \"/ads/startup\"")
                    .replace("\"startup_interstitial_frequency\": 0", "\"startup_interstitial_frequency\": 60")));
            try {
                new File(getFilesDir(), "PugpigBoltSandboxReset.done").createNewFile();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                    .putString("com.altero.bolt.lastknowninstalledversion", getString(com.altero.pugpigbolt.R.string.app_version_name))
                    .commit();
            super.onCreate();
        }
    }

    @Test
    public void adRequestedAtStartAndOnReturnFromBackground() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            assertEquals("/ads/startup", App.getTheme().startup_interstitial_google_adunit);
            ActivityController<TabContainerActivity> tabs = Robolectric.buildActivity(TabContainerActivity.class,
                    new Intent(app, TabContainerActivity.class)).setup();

            // At start: one request; the brand cover's end does not ask again.
            assertTrue(AppHarness.idleUntil(() -> requests() == 1, 5000));
            assertTrue(AppHarness.idleUntil(() -> cover(tabs) == null, 5000));
            assertEquals(1, requests());

            // Back from the background, once the frequency has passed: the cover, then the ad.
            tabs.pause().stop();
            App.getSharedPreferences().edit().putLong("com.altero.bolt.startup_interstitial_last_viewed_time", 0).commit();
            tabs.restart().start().resume();
            assertNotNull(cover(tabs));
            assertTrue(AppHarness.idleUntil(() -> requests() == 2, 5000));
        }
    }

    private static int requests() {
        return App.getLog().getContents().split("Ads: interstitial /ads/startup", -1).length - 1;
    }

    private static View cover(ActivityController<TabContainerActivity> tabs) {
        return tabs.get().findViewById(android.R.id.content).findViewWithTag("InterstitialView");
    }
}
