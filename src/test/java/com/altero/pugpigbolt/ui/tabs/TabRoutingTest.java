package com.altero.pugpigbolt.ui.tabs;

import static com.altero.pugpigbolt.AppHarness.find;
import static com.altero.pugpigbolt.AppHarness.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.UrlActivity;
import com.altero.pugpigbolt.ui.fragment.AnalyticsConsentFragment;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;
import com.altero.pugpigbolt.ui.fragment.OnboardingGroupFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A deep link handed to the app on its first open, with a config that has a help screen and the
 * basic analytics consent: the onboarding screens come first, then the link selects its tab; then
 * the other kinds of link the running tab screen is handed.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = TabRoutingTest.DeviceApp.class)
public class TabRoutingTest {

    /** The app with an active dynamic bundle 4: the stock config plus a help screen and analytics consent. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replaceFirst("\\{",
                    "{ \"help_screens\": [{\"name\": \"welcome\", \"type\": \"help_screen\"}], \"enable_analytics_consent\": true,")));
            super.onCreate();
        }
    }

    @Test
    public void onboardingStatesThenEachKindOfLink() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            assertEquals(4, App.getConfig().version);
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://localhost/t/editions")).setClass(app, UrlActivity.class));
            BottomNavigationView bar = activity.findViewById(R.id.navigationbar);

            // Onboarding first: the help screens, and the link waits.
            assertTrue(AppHarness.idleUntil(() -> find(activity, OnboardingGroupFragment.class) != null, 5000));
            assertNull(find(activity, StorefrontGroupFragment.class));
            click(find(activity, OnboardingGroupFragment.class).requireView(), StringUtils.getLocalisableString(R.string.help_screen_skip));

            // Then the basic analytics consent screen.
            assertTrue(AppHarness.idleUntil(() -> find(activity, AnalyticsConsentFragment.class) != null, 5000));
            click(find(activity, AnalyticsConsentFragment.class).requireView(), StringUtils.getLocalisableString(R.string.analytics_consent_accept));

            // Complete: the link is handled and selects the Editions tab.
            assertTrue(AppHarness.idleUntil(() -> find(activity, StorefrontGroupFragment.class) != null, 5000));
            assertEquals(App.getConfig().tab("editions").id, bar.getSelectedItemId());

            // A settings link selects the settings tab.
            assertTrue(activity.handleDeepLink(view("https://localhost/t/settings")));
            assertTrue(AppHarness.idleUntil(() -> find(activity, SettingsFragment.class) != null, 5000));
            assertEquals(App.getConfig().tab("settings").id, bar.getSelectedItemId());

            // A content URL of the live domain opens the reader in the selected tab.
            assertTrue(activity.handleDeepLink(view("https://localhost/stories/story-1.html")));
            assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) != null, 5000));

            // The audio player command opens the full player.
            assertTrue(activity.handleDeepLink(view("https://localhost/c/audioplayer")));
            assertTrue(AppHarness.idleUntil(() -> find(activity, AudioPlayerFragment.class) != null, 5000));

            // An unknown command is not handled; a URL of another domain goes to another app.
            assertFalse(activity.handleDeepLink(view("https://localhost/c/nosuchcommand")));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.handleDeepLink(view("https://elsewhere.example/page")));
            Intent external = shadowOf(activity).getNextStartedActivity();
            assertNotNull(external);
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals("elsewhere.example", external.getData().getHost());
        }
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static void click(View root, String text) {
        View button = withText(root, text);
        assertNotNull(text, button);
        button.performClick();
    }
}
