package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The first start after an update of the app, on a device whose active dynamic bundle 7 has a
 * config.json without its required "timelines" key.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = StartUpdateTest.DeviceApp.class)
public class StartUpdateTest {

    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 7, Map.of("config.json",
                    config -> config.replace("\"timelines\": \"https://localhost/timelines.json\",", "")));
            try {
                // This app has run here before: its one-time wipe of an older app's files is done.
                new File(getFilesDir(), "PugpigBoltSandboxReset.done").createNewFile();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                    .putString("com.altero.bolt.lastknowninstalledversion", "4.0")
                    .commit();
            super.onCreate();
        }
    }

    @Test
    public void brokenDynamicBundleFallsBackToStockAndUpdateIsReported() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            AppHarness.application();
            assertTrue(App.isReady());

            // The dynamic bundle fails to load: the stock bundle runs and becomes the stored choice.
            assertEquals(0, BoltBundle.activeBundle.version);
            assertEquals(3, App.getConfig().version);
            assertEquals(0, App.activeConfigurationVersion());
            // It failed because its config.json lacks a required key.
            IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new BoltConfig(new BoltBundle(7)));
            assertEquals("Malformed timeline URL", refused.getMessage());

            String log = App.getLog().getContents();
            assertTrue(log.contains("Analytics event: BoltAppUpdated"));
            assertFalse(log.contains("BoltAppFirstOpen"));
        }
    }
}
