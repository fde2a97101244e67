package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.modules.StandInConsent;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A config with a consent platform in strict mode and tracking off by default: the first start
 * routes to the consent wall, whose platform form is answered with a rejection (tracking stays off,
 * ads load); after the custom settings' consent reset the next start asks again, and an acceptance
 * switches tracking on.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ConsentFlowTest.DeviceApp.class)
public class ConsentFlowTest {

    /** The app with an active dynamic bundle 4: the stock config with the stand-in consent platform, strict. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replace("\"analytics\": {",
                    "\"consent_provider\": \"StandInConsent\", \"consent_mode\": \"strict\", \"analytics_tracking_default\": false,"
                            + " \"analytics\": { \"GoogleUMP\": {},")));
            super.onCreate();
        }
    }

    @Test
    public void consentWallAnswersDecideTrackingAndAds() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            assertEquals(4, App.getConfig().version);
            assertTrue(App.INSTANCE.consentProvider instanceof StandInConsent);
            Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);

            // The first start routes to the consent wall and the platform's form; no ads before an answer.
            TabContainerActivity tabs = (TabContainerActivity) AppHarness.launch(start);
            assertNull(App.getAdProvider());
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(AppHarness.idleUntil(() -> App.getAdProvider() != null, 5000));
            assertFalse(App.getAnalytics().isEnabled());
            assertTrue(App.getLog().getContents().contains("BoltConsentUpdated"));

            // The custom settings' consent reset; the next start (a new process: the wall's flag is
            // held in memory only) asks again, and an acceptance switches tracking on.
            assertTrue(tabs.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings/custom_settings"))));
            assertTrue(AppHarness.idleUntil(() -> tabs.findViewById(R.id.consent_reset_button) != null, 5000));
            tabs.findViewById(R.id.consent_reset_button).performClick();
            OnboardingFlowViewModel.Companion.setHasRequestedAnalyticsProviderConsent(false);
            AppHarness.launch(start);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(AppHarness.idleUntil(() -> App.getAnalytics().isEnabled(), 5000));
        }
    }

    /** Clicks a button of the platform's form, which must be showing. */
    private static void answer(int button) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(form);
        assertTrue(form.isShowing());
        form.getButton(button).performClick();
    }
}
