package com.altero.pugpigbolt.domain;

import static com.altero.pugpigbolt.domain.SavedStoriesJobsTest.find;
import static com.altero.pugpigbolt.domain.SavedStoriesJobsTest.page;
import static com.altero.pugpigbolt.domain.SavedStoriesJobsTest.stories;
import static com.altero.pugpigbolt.domain.SavedStoriesJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Saved stories at the bookmarks service (config bookmarks_url, answered by the stand-in server):
 * a save posts the story's entry and the list is read back from the service; an unsave the
 * service refuses shows the HTTP error toast and the story stays saved.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteSavedStoriesTest.DeviceApp.class)
public class RemoteSavedStoriesTest {

    /** The app with an active dynamic bundle 4: the stock config plus a bookmarks_url. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            try {
                String stock = new String(getAssets().open("bundle/config.json").readAllBytes());
                File config = new File(getFilesDir(), "bundles/4/bundle/config.json");
                config.getParentFile().mkdirs();
                Files.writeString(config.toPath(), stock.replace("\"version\": 3,", "\"version\": 4,"
                        + " \"bookmarks_url\": \"https://localhost/bookmarks\","));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                    .putInt("com.altero.pugpigbolt.activeConfigurationVersion", 4).commit();
            super.onCreate();
        }
    }

    @Test
    public void saveAndRefusedUnsaveAtTheService() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            JSONArray bookmarks = new JSONArray();
            String[] cacheControl = {null};
            server.respond("GET", "/bookmarks", r -> new ContentServer.Response(200, "application/json",
                    "{\"stories\": " + bookmarks + "}"));
            server.respond("POST", "/bookmarks", r -> {
                cacheControl[0] = r.header("Cache-Control");
                try {
                    bookmarks.put(new JSONObject(r.body));
                } catch (org.json.JSONException e) {
                    return new ContentServer.Response(400, "text/plain", "bad entry");
                }
                return new ContentServer.Response(201, "application/json", "{}");
            });
            server.respond("DELETE", "/bookmarks/story-1", r -> new ContentServer.Response(500, "text/plain", "down"));
            android.app.Application app = AppHarness.application();
            Activity activity = AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));

            WebView news = page(find(activity, TimelineGroupFragment.class));
            assertTrue(AppHarness.idleUntil(() -> stories(news).length() == 3, 5000));
            Story story = new Story(stories(news).getJSONObject(0));
            StoryManager.addToSaved(story, 0);
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_content_save") != null, 5000));
            assertEquals("story-1", bookmarks.getJSONObject(0).getString("id"));
            assertTrue(StoryManager.isSaved(story));
            assertEquals("no-cache", cacheControl[0]);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            StoryManager.removeFromSaved(story, 0);
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_saved_stories_http_error", "500") != null, 5000));
            assertTrue(StoryManager.isSaved(story));
        }
    }
}
