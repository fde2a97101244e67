package com.altero.pugpigbolt.domain;

import static com.altero.pugpigbolt.AppHarness.find;
import static com.altero.pugpigbolt.domain.SavedStoriesJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.AuthJobsTest;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;
import com.altero.pugpigbolt.ui.fragment.auth.LoginFragment;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.AuthEndpoints;
import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Saved stories at the bookmarks service (config bookmarks_url, answered by the stand-in server),
 * signed in with the Pugpig provider: a save from the reader's toolbar posts the story's entry and
 * the list is read back from the service; an unsave the service refuses shows the HTTP error toast
 * and the story stays saved; every request carries the reader's token.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = RemoteSavedStoriesTest.DeviceApp.class)
public class RemoteSavedStoriesTest {

    /** The app with an active dynamic bundle 4: the stock config plus a bookmarks_url. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json",
                    config -> config.replaceFirst("\\{", "{ \"bookmarks_url\": \"https://localhost/bookmarks\",")));
            super.onCreate();
        }
    }

    @Test
    public void saveAndRefusedUnsaveAtTheService() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            JSONArray bookmarks = new JSONArray();
            server.respond("GET", "/bookmarks", r -> new ContentServer.Response(200, "application/json",
                    "{\"stories\": " + bookmarks + "}"));
            server.respond("POST", "/bookmarks", r -> {
                try {
                    bookmarks.put(new JSONObject(r.body));
                } catch (org.json.JSONException e) {
                    return new ContentServer.Response(400, "text/plain", "bad entry");
                }
                return new ContentServer.Response(201, "application/json", "{}");
            });
            server.respond("DELETE", "/bookmarks/story-1", r -> new ContentServer.Response(500, "text/plain", "down"));
            android.app.Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));

            // Signed in with the Pugpig provider, the reader has a third-party token.
            App.handleDeepLink(activity, Uri.parse("https://localhost/c/signin"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, LoginFragment.class) != null, 5000));
            View form = find(activity, LoginFragment.class).requireView();
            AuthJobsTest.views(form, TextInputEditText.class).get(0).setText(AuthEndpoints.EMAIL);
            AuthJobsTest.views(form, TextInputEditText.class).get(1).setText(AuthEndpoints.PASSWORD);
            AuthJobsTest.views(form, MaterialButton.class).get(0).performClick();
            assertTrue(AppHarness.idleUntil(() -> App.getAuth().activeThirdPartyToken() != null, 5000));
            String token = App.getAuth().activeThirdPartyToken();
            int signedIn = server.requests().size();

            // The feed's first story, opened by feed id, is saved from the reader's toolbar.
            activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test").setFeedId("news"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) != null, 5000));
            Toolbar toolbar = find(activity, ContentGroupFragment.class).requireView().findViewById(R.id.toolbar);
            assertTrue(AppHarness.idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_save) != null, 5000));
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0));
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_content_save") != null, 5000));
            assertEquals("story-1", bookmarks.getJSONObject(0).getString("id"));
            assertNotNull(toolbar.getMenu().findItem(R.id.menu_saved));

            // Refused unsave: the HTTP error toast, and the story stays saved.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_saved, 0));
            assertTrue(AppHarness.idleUntil(() -> toast(activity, "toast_saved_stories_http_error", "500") != null, 5000));
            assertNotNull(toolbar.getMenu().findItem(R.id.menu_saved));

            // Every request to the service since the sign-in carried the reader's token, uncached.
            List<String> methods = new ArrayList<>();
            for (ContentServer.Request request : server.requests().subList(signedIn, server.requests().size())) {
                if (!request.path.startsWith("/bookmarks")) continue;
                methods.add(request.method);
                assertEquals(request.method + " " + request.path, "Bearer " + token, request.header("Authorization"));
                assertEquals("no-cache", request.header("Cache-Control"));
            }
            assertTrue(methods.toString(), methods.containsAll(List.of("GET", "POST", "DELETE")));
        }
    }
}
