package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.modules.AnalyticsPushly;
import com.altero.pugpigbolt.net.firebase.AppFirebaseMessagingService;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.CustomSettingsFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A config whose push_provider names the stand-in push module: the third screen after onboarding
 * asks for the notification permission once, /c/pushpermissions asks again while Android shows a
 * rationale and otherwise opens the app's settings, and custom settings
 * offers the FCM token handed to the messaging service as the push identifier.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = PushFlowTest.DeviceApp.class)
public class PushFlowTest {

    /** The app with an active dynamic bundle 4: the stock config with the push module as push provider. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replace("\"analytics\": {",
                    "\"push_provider\": \"AnalyticsPushly\", \"analytics\": { \"AnalyticsPushly\": { \"key\": \"reader\" },")));
            super.onCreate();
        }
    }

    @Test
    public void permissionPromptDeepLinkAndPushIdentifier() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            assertTrue(App.getAnalytics().pushDispatcher instanceof AnalyticsPushly);

            // The start shows the first screen; two more follow, the third asks once.
            TabContainerActivity tabs = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            screen(tabs, "editions");
            assertNull(shadowOf(tabs).getLastRequestedPermission());
            screen(tabs, "saved");
            PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
            assertNotNull(asked);
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
            screen(tabs, "news");
            screen(tabs, "settings");
            assertSame(asked, shadowOf(tabs).getLastRequestedPermission());

            // The deep link, handed to the running tab screen, asks again while the permission is
            // denied and Android shows a rationale; refused for good, it opens the app's settings.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
            tabs.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/pushpermissions")));
            PermissionsRequest again = shadowOf(tabs).getLastRequestedPermission();
            assertNotSame(asked, again);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
            tabs.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/pushpermissions")));
            assertSame(again, shadowOf(tabs).getLastRequestedPermission());
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());

            // FCM hands the messaging service a token; custom settings copies it as the push identifier.
            Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
            tabs.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings")));
            AppHarness.idleUntil(() -> AppHarness.find(tabs, SettingsFragment.class) != null, 10000);
            String label = StringUtils.getNamedLocalisableString("settings_custom_settings");
            text(AppHarness.find(tabs, SettingsFragment.class).requireView(), label.isEmpty() ? "custom_settings" : label).performClick();
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(tabs, CustomSettingsFragment.class) != null, 10000));
            Button copy = AppHarness.find(tabs, CustomSettingsFragment.class).requireView().findViewById(R.id.push_identifier_button);
            assertEquals("Copy", copy.getText().toString());
            copy.performClick();
            assertEquals("fcm-token-1", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    private static void screen(TabContainerActivity tabs, String tab) throws InterruptedException {
        tabs.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/" + tab)));
        AppHarness.idleUntil(() -> false, 300);
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
