/*
 * Runs one launched app against a local content server and a modified config bundle. It checks
 * that the storefront page, the reader, the gallery, search and the timeline editor receive and
 * act on the right data. DeviceApp installs bundle 4, with three text replacements in config.json,
 * before the application starts, so every screen reads the edited config. The test serves a
 * catalog extended with a second edition and that edition's feed, then drives each page through
 * its JavaScript bridge objects and checks the state JSON, the loaded URLs and the view contents.
 * The steps share one activity and navigation bar and must run in order: the reader needs the
 * story tapped on the storefront, and the gallery needs that story's page.
 */
package com.altero.pugpigbolt.ui.fragment;

import static com.altero.pugpigbolt.AppHarness.call;
import static com.altero.pugpigbolt.AppHarness.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * From the start, with a catalog of two editions and a config whose settings offer the timeline
 * editor, both regions chosen and a parameter injected for the live domain: the storefront page is
 * handed the editions, an edition chosen on the page shows its stories and a story tapped opens the
 * reader; the story page's gallery pages through its images; search opens in-app web content with
 * the injected parameter; the timeline editor reorders the timeline's feeds.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = StorefrontAndGalleryTest.DeviceApp.class)
public class StorefrontAndGalleryTest {

    /** The app with an active dynamic bundle 4 (the stock config with the changes above). */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            // The bundle must be installed before super.onCreate, so the app starts out reading
            // the changed config. Each replace must match text in config.json exactly; on a
            // mismatch replace changes nothing, and only the later settings, region or injected
            // parameter checks fail.
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config
                    .replace("{ \"type\": \"custom_settings\" }", "{ \"type\": \"custom_settings\" }, { \"type\": \"edit_timelines\" }")
                    .replace("\"default\": [\"uk\"], \"selection_type\": \"single\"", "\"default\": [\"uk\", \"world\"], \"selection_type\": \"multiple\"")
                    .replace("\"external_domains\": {", "\"external_domains\": { \"localhost\": { \"injected_query_params\": [ { \"name\": \"app\", \"value\": \"reader\" } ] },")));
            super.onCreate();
        }
    }

    private static final String IMAGES = "[{\"url\": \"https://localhost/images/missing.png\", \"caption\": \"First\", \"copyright\": \"A\"},"
            + " {\"url\": \"https://localhost/images/photo.png\", \"caption\": \"Second\", \"copyright\": \"B\"}]";

    @Test
    public void storefrontGalleryWebContentAndTimelineEditor() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (ContentServer server = AppHarness.server()) {
            // The catalog file is read by a path relative to the working directory.
            String catalog = Files.readString(new File("stubs/server/www/timelines.json").toPath());
            // String.replace appends the second edition after each occurrence of the text ending
            // in navigator true, in the editions group; the feeds check below expects edition-1
            // then edition-2.
            server.respond("GET", "/timelines.json", r -> new ContentServer.Response(200, "application/json", catalog.replace("\"navigator\": true }",
                    "\"navigator\": true },\n    { \"id\": \"edition-2\", \"url\": \"feeds/edition-2.json\", \"title\": \"Weekly edition 2\", \"cost\": \"free\", \"collection_type\": \"edition\", \"groups\": [\"editions\"] }")));
            // The story URL is relative to the feed, so from /feeds/edition-2.json it resolves to
            // /stories/story-2.html, the page the reader check expects.
            server.respond("GET", "/feeds/edition-2.json", r -> new ContentServer.Response(200, "application/json",
                    "{\"stories\": [{\"id\": \"edition-2-story\", \"title\": \"Edition 2 story\", \"url\": \"../stories/story-2.html\", \"type\": \"article\"}]}"));
            android.app.Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            // The bottom navigation bar is kept to switch tabs by menu position throughout the
            // test.
            BottomNavigationView bar = activity.findViewById(R.id.navigationbar);

            // The storefront tab: its page, handed both editions and the first one's stories.
            bar.setSelectedItemId(bar.getMenu().getItem(1).getItemId());
            // In this config, menu item 1 is the storefront tab.
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, StorefrontGroupFragment.class) != null, 5000));
            WebView store = AppHarness.find(activity, StorefrontGroupFragment.class).requireView().findViewById(R.id.webview);
            // app=reader is present because DeviceApp's config injects that parameter for the
            // localhost domain.
            assertEquals("https://localhost/bolt_storefront.html?app=reader", shadowOf(store).getLastLoadedUrl());
            Object bridge = shadowOf(store).getJavascriptInterface("boltTimeline");
            // The state is parsed only once it mentions edition-1-cover, so the checks below see
            // the first edition's loaded content.
            assertTrue(AppHarness.idleUntil(() -> call(bridge, "getState").contains("edition-1-cover"), 5000));
            JSONObject state = new JSONObject(call(bridge, "getState"));
            assertEquals("storefront", state.getString("screen"));
            assertEquals("edition-1", state.getString("selectedFeedId"));
            assertEquals("[edition-1, edition-2]", ids(state.getJSONArray("feeds")));

            // An edition tapped on the page: its stories; a story tapped: the reader on it.
            call(bridge, "selectFeed", "edition-2");
            // The state changes asynchronously after selectFeed, so the test polls until edition
            // 2's story appears.
            assertTrue(AppHarness.idleUntil(() -> call(bridge, "getState").contains("edition-2-story"), 5000));
            assertEquals("edition-2", new JSONObject(call(bridge, "getState")).getString("selectedFeedId"));
            // openStory gets the first story of the state serialised back to JSON, in the form the
            // page itself would pass.
            call(bridge, "openStory", new JSONObject(call(bridge, "getState")).getJSONArray("stories").getJSONObject(0).toString());
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, ContentGroupFragment.class) != null, 5000));
            ContentGroupFragment reader = AppHarness.find(activity, ContentGroupFragment.class);
            // The reader's page 0 must end up on story 2 with the injected app=reader appended.
            assertTrue(AppHarness.idleUntil(() -> "https://localhost/stories/story-2.html?app=reader".equals(ReaderJobsTest.pageUrl(reader, 0)), 5000));

            // The story page opens the gallery at its second image: image, caption, count, copyright; then pages back.
            WebView storyPage = ReaderJobsTest.webView(AppHarness.find(activity, ContentFragment.class).requireView());
            // openGallery is looked up on the boltContent bridge's runtime class and made
            // accessible before the call; it takes the images JSON and a start index.
            Method openGallery = shadowOf(storyPage).getJavascriptInterface("boltContent").getClass().getDeclaredMethod("openGallery", String.class, int.class);
            openGallery.setAccessible(true);
            // Start index 1 opens the gallery on the second image.
            openGallery.invoke(shadowOf(storyPage).getJavascriptInterface("boltContent"), IMAGES, 1);
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, GalleryImageFragment.class) != null, 5000));
            ViewPager2 pager = AppHarness.find(activity, ImageGalleryFragment.class).requireView().findViewById(R.id.gallery_pager);
            assertEquals(1, pager.getCurrentItem());
            // The page view exists only after the pager binds it, so both its presence and the
            // image becoming visible are awaited.
            assertTrue(AppHarness.idleUntil(() -> galleryPage(pager, 1) != null
                    && galleryPage(pager, 1).findViewById(R.id.gallery_image).getVisibility() == View.VISIBLE, 5000));
            assertNotNull(((ImageView) galleryPage(pager, 1).findViewById(R.id.gallery_image)).getDrawable());
            assertEquals("Second 2 / 2 B", texts(galleryPage(pager, 1)));
            // Passing false skips the scroll animation, so page 0 is bound without waiting for a
            // smooth scroll.
            pager.setCurrentItem(0, false);
            assertTrue(AppHarness.idleUntil(() -> galleryPage(pager, 0) != null, 5000));
            assertEquals("First 1 / 2 A", texts(galleryPage(pager, 0)));
            // The first image is not on the server: its spinner stops.
            assertTrue(AppHarness.idleUntil(() -> galleryPage(pager, 0).findViewById(R.id.gallery_progress).getVisibility() == View.GONE, 5000));
            // The second image must have been fetched from the server.
            assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/images/photo.png")));

            // Search: in-app web content on the search page, with the live domain's injected parameter.
            assertTrue(activity.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/search?q=world"))));
            // handleDeepLink must report the link as handled.
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, WebContentFragment.class) != null, 5000));
            WebView search = AppHarness.find(activity, WebContentFragment.class).requireView().findViewById(R.id.webview);
            // The search query is kept, and app=reader is appended after it.
            assertEquals("https://localhost/bolt_search.html?q=world&app=reader", shadowOf(search).getLastLoadedUrl());

            // The timeline editor from settings: moving World news up puts it first in the timeline.
            bar.setSelectedItemId(bar.getMenu().getItem(4).getItemId());
            // In this config, menu item 4 is the settings tab.
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, SettingsFragment.class) != null, 5000));
            // The Edit timelines row exists only because DeviceApp added edit_timelines to the
            // settings list.
            withText(AppHarness.find(activity, SettingsFragment.class).requireView(), "Edit timelines").performClick();
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, EditTimelinesFragment.class) != null, 5000));
            // Both regions are in the timeline because DeviceApp made the region set multiple with
            // uk and world as defaults; tapping the news-world row moves it up.
            AppHarness.find(activity, EditTimelinesFragment.class).requireView().findViewWithTag("news-world").performClick();
            bar.setSelectedItemId(bar.getMenu().getItem(0).getItemId());
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, TimelineGroupFragment.class) != null, 5000));
            WebView timeline = AppHarness.find(activity, TimelineGroupFragment.class).requireView().findViewById(R.id.webview);
            Object timelineBridge = shadowOf(timeline).getJavascriptInterface("boltTimeline");
            // The timeline tab must list news-world before news, the order left by the editor.
            assertTrue(AppHarness.idleUntil(() -> feedIds(call(timelineBridge, "getState")).equals("[news-world, news]"), 5000));
        }
    }

    /**
     * Returns the exception text instead of throwing, so idleUntil keeps polling while the state
     * is not yet valid JSON; that text simply fails the equals.
     */
    private static String feedIds(String state) {
        try {
            return ids(new JSONObject(state).getJSONArray("feeds"));
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Renders the ids as [a, b], for example [edition-1, edition-2].
     */
    private static String ids(JSONArray items) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.length(); i++) {
            out.append(i > 0 ? ", " : "").append(items.optJSONObject(i).optString("id"));
        }
        return out.append("]").toString();
    }

    /** The view of the gallery page at position, or null before it is laid out. */
    private static View galleryPage(ViewPager2 pager, int position) {
        // ViewPager2's first child is its internal RecyclerView; the holder is null until that
        // position is bound.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /** Caption, count and copyright of a gallery page. */
    private static String texts(View page) {
        // Joined with single spaces, for example First 1 / 2 A.
        return ((TextView) page.findViewById(R.id.gallery_caption)).getText() + " "
                + ((TextView) page.findViewById(R.id.gallery_count)).getText() + " "
                + ((TextView) page.findViewById(R.id.gallery_copyright)).getText();
    }
}
