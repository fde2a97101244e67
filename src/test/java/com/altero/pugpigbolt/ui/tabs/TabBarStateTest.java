/*
 * Launches the app through LauncherActivity with the bundle patched by TabTooltipsTest.DeviceApp,
 * then checks the bottom bar three times: after launch with news selected, after selecting
 * editions, and on the new activity instance that recreate() produces. assertBar reads the
 * expected label and icon for every configured tab from the same config, strings and theme objects
 * the app uses. The helpers item and find look up bar items by config tab id and look at the
 * current tab's primary fragment. Every wait goes through AppHarness.idleUntil, because tab
 * switches and recreation finish asynchronously.
 */
package com.altero.pugpigbolt.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The bottom bar of the tab screen with the test bundle of TabTooltipsTest: labels from the bundle's
 * strings, icons from the theme (the selected tab's from selected_menu_iconImages), and the selected
 * tab kept when the activity is recreated.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = TabTooltipsTest.DeviceApp.class)
public class TabBarStateTest {

    @Test
    public void barShowsBundleLabelsAndThemeIconsAndKeepsSelectedTabOnRecreate() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            // The cast assumes the launcher's hand-over ends on a TabContainerActivity; any other
            // activity would fail here with a ClassCastException.
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class));
            // Config and theme are read below, so the test waits up to ten seconds for App.isReady
            // before touching them.
            assertTrue(AppHarness.idleUntil(App::isReady, 10000));
            BottomNavigationView bar = activity.findViewById(R.id.navigationbar);
            // The bar must hold exactly one menu item per configured tab, with no extras and none
            // dropped.
            assertEquals(App.getConfig().tabs.size(), bar.getMenu().size());
            // "Issues" comes from the strings.xml patch in TabTooltipsTest.DeviceApp, which
            // replaces the stock ">Editions<" label.
            assertEquals("Issues", item(bar, "editions").getTitle().toString());
            assertBar(bar, "news");

            // The item is selected by its config id, the same id item() uses to find it.
            bar.setSelectedItemId(App.getConfig().tab("editions").id);
            // The bar reports the new id at once, but the fragment swap is asynchronous, so the
            // icons are checked only once the storefront is the primary fragment.
            assertTrue(AppHarness.idleUntil(() -> find(activity, StorefrontGroupFragment.class), 5000));
            // Editions has a selected icon (theme_icon_save) in this bundle, so this call
            // exercises the selected_menu_iconImages branch of assertBar.
            assertBar(bar, "editions");

            activity.recreate();
            // Waiting only for "some TabContainerActivity in front" could pass on the old
            // instance, so the new one is also required to differ from it by identity.
            assertTrue(AppHarness.idleUntil(() -> App.foregroundActivity() instanceof TabContainerActivity && App.foregroundActivity() != activity, 5000));
            TabContainerActivity recreated = (TabContainerActivity) App.foregroundActivity();
            // The bar is looked up again because the old one belongs to the destroyed instance.
            BottomNavigationView restoredBar = recreated.findViewById(R.id.navigationbar);
            assertTrue(AppHarness.idleUntil(() -> find(recreated, StorefrontGroupFragment.class), 5000));
            assertBar(restoredBar, "editions");
        }
    }

    /** Each tab's label is its menu_ string, its icon the theme's; the selected one is checked with its selected icon. */
    private static void assertBar(BottomNavigationView bar, String selected) {
        BoltTheme theme = App.INSTANCE.theme;
        // Exactly one tab is selected, and it must be the named one.
        assertEquals(App.getConfig().tab(selected).id, bar.getSelectedItemId());
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            MenuItem item = item(bar, tab.name);
            assertEquals(StringUtils.getNamedLocalisableString("menu_" + tab.name), item.getTitle().toString());
            // With editions selected, editions resolves to theme_icon_save and every other tab to
            // its menu_iconImages entry; a selected tab with no selected icon falls back to its
            // plain icon.
            String icon = tab.name.equals(selected) && theme.selected_menu_iconImages.containsKey(tab.name)
                    ? theme.selected_menu_iconImages.get(tab.name) : theme.menu_iconImages.get(tab.name);
            // assertSame needs getIcon to return the same Drawable object the bar holds; unwrap
            // strips any DrawableCompat wrapper around the item's icon before the comparison.
            assertSame(theme.getIcon(icon), DrawableCompat.unwrap(item.getIcon()));
            assertEquals(tab.name.equals(selected), item.isChecked());
        }
    }

    /**
     * Returns false instead of throwing while the nav host or its view is not there yet, so
     * idleUntil can keep polling during a tab switch.
     */
    private static boolean find(TabContainerActivity activity, Class<?> type) {
        TabFragment tab = activity.multiStackNavController.getCurrentNavHostFragment();
        return tab != null && tab.getView() != null && type.isInstance(tab.getChildFragmentManager().getPrimaryNavigationFragment());
    }

    private static MenuItem item(BottomNavigationView bar, String tab) {
        // Menu.findItem gives null for an id that is not in the bar, so an unknown tab would fail
        // at the caller's first use.
        return bar.getMenu().findItem(App.getConfig().tab(tab).id);
    }
}
