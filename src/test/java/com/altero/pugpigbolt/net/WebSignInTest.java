package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.auth.WebLoginFragment;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.AuthEndpoints;
import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A config whose first sign-in provider is a web sign-in (implicit flow): the sign-in link opens
 * its page in the browser, and a refusal redirected back to the app shows a toast with the
 * server's message.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = WebSignInTest.DeviceApp.class)
public class WebSignInTest {

    /** The app with an active dynamic bundle 4: the stock config with a web sign-in first among its providers. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replace("\"auth\": [", "\"auth\": ["
                    + " { \"name\": \"web\", \"type\": \"ImplicitFlowWithRenewableAccessToken\", \"base_url\": \"https://localhost/auth\", \"params\": {"
                    + " \"sign_in_url\": \"https://localhost/web/sign_in\", \"callback_scheme\": \"https\", \"callback_host\": \"localhost\","
                    + " \"callback_path\": \"/web/callback\", \"callback_param_name\": \"token\" } },")));
            super.onCreate();
        }
    }

    @Test
    public void refusedWebSignInToastsTheServersMessage() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppHarness.application(), LauncherActivity.class));
            App.handleDeepLink(activity, Uri.parse("https://localhost/c/signin"));
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, WebLoginFragment.class) != null, 5000));
            Uri page = shadowOf(activity).getNextStartedActivity().getData();
            assertEquals("/web/sign_in", page.getPath());

            // The page refuses and redirects to the app's callback; the running tab screen (singleTask) is handed it.
            assertTrue(activity.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/web/callback?state="
                    + page.getQueryParameter("state") + "&error=invalid_grant&error_description=" + Uri.encode(AuthEndpoints.BAD_CREDENTIALS)))));
            assertTrue(AppHarness.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 5000));
            TextView toast = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("Sign in failed: " + AuthEndpoints.BAD_CREDENTIALS, toast.getText().toString());
            assertFalse(App.getAuth().isAuthorisedByThirdParty());
        }
    }
}
