/*
 * Patches bundle 4 so the News tab names a tooltip and the Web tab's webview gets a trailing share
 * button with its own tooltip, then follows both tips through showing, dismissal, recreation and
 * reset. shownTip idles the main looper for a second, requires tooltipManager.isTipActive, and
 * takes Robolectric's latest popup window. Placement is checked by comparing the popup window's
 * layout params with the target view's location in the window. A click on a tip dismisses it;
 * after recreation no new popup appears until the custom settings reset button is pressed, and
 * after that both tips show again in the same order.
 */
package com.altero.pugpigbolt.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Tips named by the config, a tab's tooltip and a toolbar button's, with their texts from the
 * bundle: each shows once, pointing at its item, and the custom settings' reset shows them again.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = TabTooltipsTest.DeviceApp.class)
public class TabTooltipsTest {

    /**
     * The app with an active dynamic bundle 4: the stock one plus a News tab tip, a Web toolbar
     * button with a tip, their texts, a selected icon for Editions and its label "Issues".
     */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            // Each transform is a literal String.replace on the stock file text. If the stock text
            // changes, the replace silently does nothing, and the later assertions fail rather
            // than this setup.
            AppHarness.installBundle(this, 4, Map.of(
                    "config.json", config -> config
                            .replace("\"type\": \"timeline\" }", "\"type\": \"timeline\", \"tooltip\": \"news_tab\" }")
                            .replace("\"type\": \"custom_webview\" }", "\"type\": \"custom_webview\", \"trailing_toolbar_buttons\":"
                                    + " [ { \"name\": \"theme_icon_share\", \"type\": \"url\", \"tooltip\": \"web_share\" } ] }"),
                    "theme.json", theme -> theme.replace("\"selected_menu_iconImages\": {}",
                            "\"selected_menu_iconImages\": { \"editions\": \"theme_icon_save\" }"),
                    "strings.xml", strings -> strings.replace(">Editions<", ">Issues<").replace("</resources>",
                            "<string name=\"tooltip_news_tab_title\">Your news</string><string name=\"tooltip_news_tab_body\">Tap for today's stories</string>"
                                    + "<string name=\"tooltip_web_share_body\">Share this page</string></resources>")));
            // The bundle is installed before super.onCreate so the patched files are already in
            // place when the app's own start-up runs.
            super.onCreate();
        }
    }

    @Test
    public void tabAndToolbarTipsShowOnceUntilReset() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class));
            assertTrue(AppHarness.idleUntil(App::isReady, 10000));

            // The News tab's tip, title and body from the bundle, above its bar item.
            PopupWindow tip = shownTip(app);
            // Title and body are joined with a newline into one TextView. The web_share tip has
            // only a body string, so later its text is the body alone.
            assertEquals("Your news\nTap for today's stories", text(tip));
            // Takes the first item view of the bar's menu view, which here is the News tab.
            View item = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigationbar)).getChildAt(0)).getChildAt(0);
            int[] at = new int[2];
            item.getLocationInWindow(at);
            // The popup's root view carries the WindowManager params that hold its placed x and y.
            WindowManager.LayoutParams placed = (WindowManager.LayoutParams) tip.getContentView().getRootView().getLayoutParams();
            // The tip sits directly above the item: its top plus its measured height equals the
            // item's top.
            assertEquals(at[1], placed.y + tip.getContentView().getMeasuredHeight());
            // The centres match within one pixel because halving odd widths rounds. For example,
            // an item at x 0 with width 270 has its centre at 135; a 101-wide tip at x 85 gives 85
            // + 50 = 135.
            assertEquals(at[0] + item.getWidth() / 2, placed.x + tip.getContentView().getMeasuredWidth() / 2, 1);
            // A frame gives the tip's background its bounds; the tip keeps its size when measured again.
            View label = tip.getContentView();
            int height = label.getMeasuredHeight();
            // Drawing once into a throwaway bitmap gives the background its frame bounds before
            // the tip is measured again.
            label.draw(new Canvas(Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888)));
            label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(height, label.getMeasuredHeight());
            // Clicking the tip dismisses it and marks it seen, so the next tip can take its place.
            label.performClick();

            // The Web tab's toolbar button tip, below the button.
            ((BottomNavigationView) activity.findViewById(R.id.navigationbar)).setSelectedItemId(App.getConfig().tab("web").id);
            tip = shownTip(app);
            assertEquals("Share this page", text(tip));
            // The toolbar belongs to the current tab's fragment view, and its first menu item is
            // the patched share button.
            MaterialToolbar toolbar = activity.multiStackNavController.getCurrentNavHostFragment().requireView().findViewById(R.id.toolbar);
            View button = toolbar.findViewById(toolbar.getMenu().getItem(0).getItemId());
            button.getLocationInWindow(at);
            placed = (WindowManager.LayoutParams) tip.getContentView().getRootView().getLayoutParams();
            // Below the button: the tip's top equals the button's bottom edge.
            assertEquals(at[1] + button.getHeight(), placed.y);
            tip.getContentView().performClick();
            // Both tips have now been seen, so none is active.
            assertFalse(App.INSTANCE.tooltipManager.isTipActive());

            // Seen tips stay hidden when the screen comes back.
            TabContainerActivity recreated = recreate(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(App.INSTANCE.tooltipManager.isTipActive());
            // If no new popup was created after recreation, the latest popup is still the
            // dismissed web tip object.
            assertSame(tip, shadowOf(app).getLatestPopupWindow());

            // The custom settings' reset: both show again.
            assertTrue(recreated.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings/custom_settings"))));
            assertTrue(AppHarness.idleUntil(() -> recreated.findViewById(R.id.tip_reset_button) != null, 5000));
            recreated.findViewById(R.id.tip_reset_button).performClick();
            // Recreation after the reset makes the tab screen offer its tips again from the start.
            TabContainerActivity again = recreate(recreated);
            tip = shownTip(app);
            assertEquals("Your news\nTap for today's stories", text(tip));
            // The News tip is dismissed first so the Web tip can show when that tab is selected.
            tip.getContentView().performClick();
            ((BottomNavigationView) again.findViewById(R.id.navigationbar)).setSelectedItemId(App.getConfig().tab("web").id);
            assertEquals("Share this page", text(shownTip(app)));
        }
    }

    private static PopupWindow shownTip(android.app.Application app) {
        // One second of idling lets any delayed show run before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checking the manager first keeps the test from returning a stale popup left over from an
        // earlier tip.
        assertTrue(App.INSTANCE.tooltipManager.isTipActive());
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(PopupWindow tip) {
        // The tip's content view is itself the TextView, and no wrapping layout is expected.
        return ((TextView) tip.getContentView()).getText().toString();
    }

    private static TabContainerActivity recreate(TabContainerActivity activity) throws Exception {
        activity.recreate();
        // Identity inequality keeps the wait from passing on the instance that is being recreated.
        assertTrue(AppHarness.idleUntil(() -> App.foregroundActivity() instanceof TabContainerActivity && App.foregroundActivity() != activity, 5000));
        return (TabContainerActivity) App.foregroundActivity();
    }
}
