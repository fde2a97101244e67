/*
 * Starts the app with the paywall of bundle 4 rewritten to metered, opens the reader on edition-1,
 * and waits for the meter's banner fragment. The banner's bottom edge in window coordinates is
 * then compared with the decor view's height, once with the toolbar shown and once after hiding
 * it.
 */
package com.altero.pugpigbolt.ui.fragment;

import static com.altero.pugpigbolt.AppHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * With a metered paywall (App is process-wide, so this config has its own class), a story in the
 * reader shows the meter's banner at the bottom of the window, with the toolbar shown or hidden.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ReaderMeteredTest.MeteredApp.class)
public class ReaderMeteredTest {

    /** Bundle 4: the stock bundle with a metered paywall. */
    public static class MeteredApp extends BoltApplication {
        @Override
        public void onCreate() {
            // replace needs the exact standard-paywall text of the stock config; if that text
            // differs, the config stays unchanged, the app starts with the standard paywall, and
            // the banner wait times out.
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config.replace("{ \"type\": \"standard\", \"parameters\": {} }",
                    "{ \"type\": \"metered\", \"parameters\": {\"meter\": {\"total\": 2}} }")));
            // The bundle is installed before super.onCreate, so start-up already reads the metered
            // config.
            super.onCreate();
        }
    }

    @Test
    public void bannerLiesWithinTheWindow() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test").setFeedId("edition-1"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, MeteredPaywallManager.BannerFragment.class) != null, 5000));
            View banner = find(activity, MeteredPaywallManager.BannerFragment.class).requireView();
            // The window height is read once; hiding the toolbar must not change where the banner
            // ends.
            int window = activity.getWindow().getDecorView().getHeight();
            // The condition is never true, so this simply idles half a second for layout to settle
            // before measuring.
            AppHarness.idleUntil(() -> false, 500);
            assertEquals(window, bottom(banner));

            // Hiding the toolbar can shift the content; the one-second idle lets that finish
            // before the banner is measured again.
            find(activity, ContentGroupFragment.class).showToolbar(false);
            AppHarness.idleUntil(() -> false, 1000);
            assertEquals(window, bottom(banner));
        }
    }

    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at[1] is the view's top in window coordinates, so for example a top of 700 with a height
        // of 100 gives 800, which matches a window 800 pixels high.
        return at[1] + view.getHeight();
    }
}
