package com.altero.pugpigbolt.domain;

import static com.altero.pugpigbolt.AppHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Saved stories on the device (the stock config has no bookmarks_url): a story of the news
 * timeline, opened in the reader, is saved from its toolbar; the toast's action goes to the saved
 * tab, which shows it; opened from there and unsaved, it leaves the saved tab and the saved file.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SavedStoriesJobsTest {

    @Test
    public void saveThenUnsaveLocally() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            Activity activity = AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            File file = new File(app.getFilesDir(), "timelines/SavedTimeline.json");

            // The news page's story-1, opened in the reader, is saved from the reader's toolbar.
            WebView news = page(find(activity, TimelineGroupFragment.class));
            assertTrue(AppHarness.idleUntil(() -> stories(news).length() == 3, 5000));
            Toolbar toolbar = toolbar(activity, news, stories(news).getJSONObject(0));
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0));
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_content_save") != null, 5000));
            assertTrue(Files.readString(file.toPath()).contains("\"story-1\""));
            assertNotNull("the toolbar offers unsave", toolbar.getMenu().findItem(R.id.menu_saved));

            // The toast's action opens the saved tab, whose feed is the story.
            ((View) toast(activity, "toast_content_save").getParent()).findViewById(
                    com.google.android.material.R.id.snackbar_action).performClick();
            assertTrue(AppHarness.idleUntil(() -> find(activity, SavedTimelineFragment.class) != null, 5000));
            WebView saved = page(find(activity, SavedTimelineFragment.class));
            assertEquals("[\"story-1\"]", ids(stories(saved)));

            // Opened from the saved tab and unsaved from the toolbar: the saved tab and the file are empty again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Toolbar savedToolbar = toolbar(activity, saved, stories(saved).getJSONObject(0));
            assertTrue(savedToolbar.getMenu().performIdentifierAction(R.id.menu_saved, 0));
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_content_unsave") != null, 5000));
            assertEquals("[]", Files.readString(file.toPath()));
            NavHostFragment.findNavController(find(activity, ContentGroupFragment.class)).popBackStack();
            assertTrue(AppHarness.idleUntil(() -> find(activity, SavedTimelineFragment.class) != null, 5000));
            assertEquals("[]", ids(stories(page(find(activity, SavedTimelineFragment.class)))));
        }
    }

    /** Opens the story as a tap in the timeline page does, and gives the reader's toolbar once the story shows. */
    static Toolbar toolbar(Activity activity, WebView timeline, JSONObject story) throws Exception {
        bridge(timeline, "openStory", story.toString());
        assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) != null, 5000));
        ContentGroupFragment reader = find(activity, ContentGroupFragment.class);
        Toolbar toolbar = reader.requireView().findViewById(R.id.toolbar);
        assertTrue(AppHarness.idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_share) != null, 5000));
        return toolbar;
    }

    /** The shown toast's text view when it reads the named string, else null. */
    static TextView toast(Activity activity, String name, Object... args) {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        String expected = StringUtils.getNamedLocalisableString(name, args);
        return text instanceof TextView && !expected.isEmpty() && expected.contentEquals(((TextView) text).getText())
                ? (TextView) text : null;
    }

    static WebView page(Fragment fragment) {
        assertNotNull(fragment);
        return fragment.requireView().findViewById(R.id.webview);
    }

    static Object bridge(WebView page, String method, String... args) {
        try {
            Object bridge = shadowOf(page).getJavascriptInterface("boltTimeline");
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = bridge.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            Object result = m.invoke(bridge, (Object[]) args);
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stories of the page's state. */
    static JSONArray stories(WebView page) {
        try {
            JSONArray stories = new JSONObject((String) bridge(page, "getState")).optJSONArray("stories");
            return stories != null ? stories : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String ids(JSONArray stories) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < stories.length(); i++) ids.put(stories.optJSONObject(i).optJSONObject("entry").optString("id"));
        return ids.toString();
    }
}
