package com.altero.pugpigbolt.ui.fragment;

import static com.altero.pugpigbolt.AppHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.net.AuthJobsTest;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The story reader from the start (one app start: App is process-wide), on the stand-in server's
 * edition-1 feed (partition "issue": cover, story, back page; partition "extras": one story):
 * opened from a feed id it shows the cover and pages to the next story of the partition; the
 * navigator lists the partition's pages and jumps; share hands on the share URL; each page shown
 * is marked read; the reading time counts towards the review prompt; a URL opens on its own, and
 * when the server answers it with 404 shows the error view, whose retry loads it again.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderJobsTest {

    @Test
    public void readerFromTheStart() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            int[] markedRead = {0};
            AppBroadcastReceiver.register(app, AppBroadcastReceiver.Action.StoryMarkedRead, extras -> markedRead[0]++);

            // Opened from a feed id: the feed's first story, and only the pages of its partition.
            activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test").setFeedId("edition-1"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) != null, 5000));
            ContentGroupFragment reader = find(activity, ContentGroupFragment.class);
            ViewPager2 pager = reader.requireView().findViewById(R.id.viewpager);
            assertTrue(AppHarness.idleUntil(() -> pageUrl(reader, 0) != null, 5000));
            assertEquals("https://localhost/stories/edition-1-cover.html", pageUrl(reader, 0));
            assertEquals(3, pager.getAdapter().getItemCount());

            // Read: the page shown is marked in read.json, with the StoryMarkedRead broadcast.
            assertEquals("[[\"edition-1\",\"edition-1-cover\"]]", readFile(app));
            assertEquals(1, markedRead[0]);

            // Paging: a swipe shows the next story of the partition.
            pager.beginFakeDrag();
            for (int i = 0; i < 10; i++) {
                pager.fakeDragBy(-pager.getWidth() / 10f);
                shadowOf(Looper.getMainLooper()).idle();
            }
            pager.endFakeDrag();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, pager.getCurrentItem());
            assertEquals("https://localhost/stories/story-1.html", pageUrl(reader, 1));

            // Navigator: the partition's pages, numbered; a tap jumps to the back page, which is shown and read.
            Toolbar toolbar = reader.requireView().findViewById(R.id.toolbar);
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.scrubber_navigator, 0));
            assertTrue(AppHarness.idleUntil(() -> find(reader.getChildFragmentManager(), ScrubberFragment.class) != null, 3000));
            RecyclerView strip = find(reader.getChildFragmentManager(), ScrubberFragment.class).requireView().findViewById(R.id.page_recyclerview);
            assertEquals(3, strip.getAdapter().getItemCount());
            View last = strip.findViewHolderForAdapterPosition(2).itemView;
            assertEquals("3", ((TextView) last.findViewById(R.id.title_label)).getText().toString());
            last.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(AppHarness.idleUntil(() -> pageUrl(reader, 2) != null, 3000));
            assertEquals(2, pager.getCurrentItem());
            assertEquals("https://localhost/stories/story-3.html", pageUrl(reader, 2));
            assertTrue(readFile(app), readFile(app).contains("[\"edition-1\",\"edition-1-back\"]"));
            assertTrue(readFile(app).contains("[\"edition-1\",\"edition-1-story\"]"));
            assertEquals(3, markedRead[0]);

            // Share: back on the cover, an ACTION_SEND chooser with the story's share URL.
            pager.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("Cover\nhttps://localhost/stories/edition-1-cover.html", send.getStringExtra(Intent.EXTRA_TEXT));

            // Review: leaving the reader adds its reading time; past 10 minutes of this version's
            // use, 3 days after its install, the review flow is requested.
            App.getLog().setUserLogLevel(Log.LogLevel.Verbose);
            UserDefaults.settings.edit()
                    .putLong("com.altero.bolt.versioninstalldate." + App.getVersionCode(), System.currentTimeMillis() - Duration.ofDays(4).toMillis())
                    .putLong("com.altero.bolt.reviewinteractiontime", Duration.ofMinutes(10).toMillis() - 1).commit();
            NavHostFragment.findNavController(reader).popBackStack();
            assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) == null, 3000));
            assertTrue(UserDefaults.settings.getLong("com.altero.bolt.reviewinteractiontime", 0) > Duration.ofMinutes(10).toMillis());
            assertTrue(App.getLog().getContents().contains("Review requested"));

            // Opened from a URL: that page alone.
            activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test").setUrl("https://localhost/stories/late.html"));
            assertTrue(AppHarness.idleUntil(() -> find(activity, ContentGroupFragment.class) != null, 5000));
            ContentGroupFragment byUrl = find(activity, ContentGroupFragment.class);
            assertTrue(AppHarness.idleUntil(() -> pageUrl(byUrl, 0) != null, 5000));
            assertEquals("https://localhost/stories/late.html", pageUrl(byUrl, 0));
            assertEquals(1, ((ViewPager2) byUrl.requireView().findViewById(R.id.viewpager)).getAdapter().getItemCount());

            // The server answers it with 404: the error view; once the page is there, retry loads it.
            WebView page = page(byUrl, 0);
            AppHarness.loadPage(page);
            View error = ((ViewGroup) page.getParent()).getChildAt(1);
            assertTrue(AppHarness.idleUntil(() -> error.getVisibility() == View.VISIBLE, 3000));
            List<TextView> texts = AuthJobsTest.views(error, TextView.class);
            assertEquals("This page could not be loaded.", texts.get(0).getText().toString());
            assertEquals("Not Found", texts.get(1).getText().toString());
            server.respond("GET", "/stories/late.html", request -> new ContentServer.Response(200, "text/html", "<p>Late</p>"));
            texts.get(2).performClick();
            assertEquals(1, shadowOf(page).getReloadInvocations());
            AppHarness.loadPage(page);
            AppHarness.idleUntil(() -> false, 300);
            assertEquals(View.GONE, error.getVisibility());
        }
    }

    private static String readFile(Application app) throws Exception {
        JSONArray pairs = new JSONArray(Files.readString(new File(app.getFilesDir(), "read.json").toPath()));
        return pairs.toString();
    }

    /** The URL handed to the WebView of the reader's page at index, or null before it has one. */
    static String pageUrl(ContentGroupFragment reader, int index) {
        WebView page = page(reader, index);
        return page != null ? shadowOf(page).getLastLoadedUrl() : null;
    }

    /** The WebView of the reader's page at index, or null before it is made. */
    static WebView page(ContentGroupFragment reader, int index) {
        ViewPager2 pager = reader.requireView().findViewById(R.id.viewpager);
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(index);
        return holder != null ? webView(holder.itemView) : null;
    }

    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
