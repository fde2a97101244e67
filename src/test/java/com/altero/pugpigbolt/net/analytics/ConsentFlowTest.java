package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.modules.TestConsent;
import com.altero.pugpigbolt.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A config with a consent platform in strict mode: the first start routes to the consent wall,
 * whose answer (a rejection) loads the ad network and switches analytics off; the user's later
 * change of choices, broadcast by the platform, switches it back on.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ConsentFlowTest.DeviceApp.class)
public class ConsentFlowTest {

    /** The app with an active dynamic bundle 4: the stock config with the test's consent platform, strict. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replace("\"analytics\": {",
                    "\"consent_provider\": \"TestConsent\", \"consent_mode\": \"strict\", \"analytics\": { \"GoogleUMP\": {},")));
            super.onCreate();
        }
    }

    @Test
    public void consentWallAnswerAndLaterChoicesDecideTracking() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            assertEquals(4, App.getConfig().version);
            TestConsent consent = TestConsent.instance;
            assertNotNull(consent);
            assertTrue(App.getAnalytics().isEnabled());
            assertNull(App.getAdProvider());

            // The first start routes to the consent wall; its answer rejects a purpose: strict mode
            // switches tracking off and reports the outcome.
            AppHarness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            assertTrue(AppHarness.idleUntil(() -> consent.formsShown == 1, 5000));
            assertTrue(AppHarness.idleUntil(() -> !App.getAnalytics().isEnabled(), 5000));
            assertTrue(App.getLog().getContents().contains("BoltConsentUpdated"));
            assertNotNull(App.getAdProvider());

            // Later the user accepts everything in the platform's screen.
            consent.changeChoices(false);
            assertTrue(AppHarness.idleUntil(() -> App.getAnalytics().isEnabled(), 5000));
            assertEquals(1, consent.formsShown);
        }
    }
}
