/*
 * Drives one locked-story scenario from the app's own start: the server's edition-1 feed is
 * replaced with a single paywall_locked story, the app is launched through its launcher activity,
 * and the tab activity navigates to the reader for that feed. Each step then waits with
 * AppHarness.idleUntil, first for the paywall fragment and then for the toolbar's menu items,
 * before checking, in order, the disabled menu, that nothing was opened or saved, the paywall's
 * visible texts, and where its sign-in link leads.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.auth.LoginFragment;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * With the stock config's sign-in providers and no one signed in, a paywall_locked story opens on the
 * paywall, and the reader's navigator, save and share are there but disabled. The paywall shows its
 * texts, and its sign-in link opens the sign-in screen.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderLockedTest {

    /** edition-1 (a feed with the navigator), as this test serves it: one story, paywall_locked and shareable. */
    private static final String LOCKED_FEED = "{\"stories\": [{\"id\": \"world-locked\", \"title\": \"Members only\", \"url\": \"../stories/story-2.html\","
            + " \"shareurl\": \"https://localhost/stories/story-2.html\", \"paywall_locked\": true}]}";

    @Test
    public void lockedStoryDisablesNavigatorSaveAndShare() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            // The response is registered before the reader is opened, so the reader's fetch of
            // edition-1 gets this one-story feed instead of the server's usual one.
            server.respond("GET", "/feeds/edition-1.json", request -> new ContentServer.Response(200, "application/json", LOCKED_FEED));
            Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));

            activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test")
                    .setFeedId("edition-1"));
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, PaywallFragment.class) != null, 5000));
            ContentGroupFragment reader = AppHarness.find(activity, ContentGroupFragment.class);
            // pageUrl is null both when no page holder exists and when its WebView has loaded
            // nothing, so either way the story's own page was not loaded behind the paywall.
            assertNull(ReaderJobsTest.pageUrl(reader, 0));

            // Once the feed reference is in, the menu has all three, disabled; a tap does nothing.
            Menu menu = ((Toolbar) reader.requireView().findViewById(R.id.toolbar)).getMenu();
            // The menu items can be missing when the paywall first shows, and findItem returns
            // null for them; waiting up to 5 seconds for the navigator item keeps the loop below
            // from failing on a null.
            assertTrue(AppHarness.idleUntil(() -> menu.findItem(R.id.scrubber_navigator) != null, 5000));
            for (int id : new int[]{R.id.scrubber_navigator, R.id.menu_save, R.id.menu_share}) {
                // The item's title is the failure message, so a failure names which of the three
                // items was enabled.
                assertFalse(menu.findItem(id).getTitle().toString(), menu.findItem(id).isEnabled());
                // performIdentifierAction returns false when no handler ran for the item.
                assertFalse(menu.performIdentifierAction(id, 0));
            }
            // The half-second idle lets anything a tap posted run, so the checks below would also
            // catch a delayed navigator, share chooser or save.
            AppHarness.idleUntil(() -> false, 500);
            assertNull(AppHarness.find(reader.getChildFragmentManager(), ScrubberFragment.class));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The save tap must not have stored the locked story, which is looked up by its id
            // world-locked.
            assertFalse(StoryManager.isSaved(new Story("{\"entry\": {\"id\": \"world-locked\"}}")));

            View paywall = AppHarness.find(activity, PaywallFragment.class).requireView();
            assertEquals("Subscribe to keep reading", text(paywall, R.id.paywall_title));
            assertEquals("This story is for subscribers.", text(paywall, R.id.paywall_introduction));
            assertEquals("Cancel", text(paywall, R.id.paywall_cancel_button));
            // The sign-in line carries a ClickableSpan, and below, the first span's onClick is
            // called directly to stand for a tap on the link.
            TextView signIn = paywall.findViewById(R.id.paywall_already_subscribed);
            assertEquals("Already a subscriber? Sign in", text(paywall, R.id.paywall_already_subscribed));
            ((Spanned) signIn.getText()).getSpans(0, signIn.length(), ClickableSpan.class)[0].onClick(signIn);
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, LoginFragment.class) != null, 5000));
        }
    }

    /**
     * Returns the text only while the view is VISIBLE and null otherwise, so asserting a string
     * also asserts that the view is shown.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
