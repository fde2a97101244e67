package com.altero.pugpigbolt.ui.fragment;

import static com.altero.pugpigbolt.AppHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Method;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * From the start: the News tab's timeline page is handed the catalog and news feed the stand-in
 * server serves, choosing another timeline set shows that set's feed, and the web tab loads its
 * URL with the config's injected query parameters. One app start (App.init runs once per JVM).
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimelineScreensTest {

    @Test
    public void timelineTabTimelineSetAndWebTab() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            Activity activity = AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));

            // The timeline tab: the page, and the catalog's feed with its stories in the state.
            TimelineGroupFragment timeline = find(activity, TimelineGroupFragment.class);
            assertNotNull(timeline);
            WebView page = timeline.requireView().findViewById(R.id.webview);
            assertEquals("https://localhost/bolt_timeline.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(AppHarness.idleUntil(() -> ids(state(page), "stories").contains("story-1"), 5000));
            JSONObject state = state(page);
            assertEquals("news", state.getString("selectedFeedId"));
            assertEquals("[news]", ids(state, "feeds"));
            assertEquals("[story-1, story-2, story-3]", ids(state, "stories"));

            // The timeline set: choosing "world" in FeedSelectFragment shows the world feed instead.
            NavHostFragment.findNavController(timeline).navigate(NavGraphDirections.actionGlobalTimelineSet("region"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, FeedSelectFragment.class) != null, 3000));
            View select = find(activity, FeedSelectFragment.class).requireView();
            select.findViewWithTag("world").performClick();
            select.findViewById(R.id.done_button).performClick();
            assertTrue(AppHarness.idleUntil(() -> ids(state(page), "stories").equals("[world-1]"), 5000));
            assertEquals("news-world", state(page).getString("selectedFeedId"));
            assertEquals("[news-world]", ids(state(page), "feeds"));
            assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/feeds/news-world.json")));

            // The web tab: its URL with the injected query parameter of its domain.
            BottomNavigationView bar = activity.findViewById(R.id.navigationbar);
            bar.setSelectedItemId(bar.getMenu().getItem(3).getItemId());
            assertTrue(AppHarness.idleUntil(() -> find(activity, WebViewFragment.class) != null, 3000));
            WebView web = find(activity, WebViewFragment.class).requireView().findViewById(R.id.webview);
            assertEquals("https://example.org/?app=reader&appearance=System", shadowOf(web).getLastLoadedUrl());
        }
    }

    /** What the page's boltTimeline.getState() returns. */
    private static JSONObject state(WebView page) {
        try {
            Object bridge = shadowOf(page).getJavascriptInterface("boltTimeline");
            Method getState = bridge.getClass().getDeclaredMethod("getState");
            getState.setAccessible(true);
            return new JSONObject((String) getState.invoke(bridge));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String ids(JSONObject state, String key) {
        JSONArray items = state.optJSONArray(key);
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (i > 0) out.append(", ");
            JSONObject item = items.optJSONObject(i);
            // Stories come as {entry, feedid, baseURL}; feeds as plain objects.
            out.append(item.has("entry") ? item.optJSONObject("entry").optString("id") : item.optString("id"));
        }
        return out.append("]").toString();
    }
}
