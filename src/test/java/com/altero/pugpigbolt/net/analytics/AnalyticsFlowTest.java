/*
 * Drives the started app's analytics dispatcher and push handling. start opens a server for each
 * test, starts the application only once per JVM, and waits for readiness. stop turns tracking
 * back on and closes the server, so a test that switched tracking off does not affect the next
 * one. Recorder is added to the dispatcher as a provider and logs each event or screen name with
 * its dimension map. rtaReports reads the server's request log and parses the bodies of report
 * POSTs as JSON. Each test adds its recorder before making the calls it checks.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.firebase.AppFirebaseMessagingService;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.AnalyticsConsentFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Analytics and push messages from the start: the stock config names the RTA module, which
 * App.init loads by name and which posts to the stand-in server; a provider added to the
 * dispatcher sees the same calls.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsFlowTest {
    /**
     * Static, so the flag outlives the test instance JUnit creates for each test method.
     */
    private static boolean started;
    private ContentServer server;

    /** Records what the dispatcher hands it. */
    static final class Recorder extends AnalyticsProvider {
        /**
         * Parallel to dimensions: entry i there belongs to event i here, which the notification
         * test relies on through indexOf.
         */
        final List<String> events = new ArrayList<>();
        final List<Map<String, String>> dimensions = new ArrayList<>();

        Recorder() {
            super(null, false);
        }

        /**
         * Only the action is kept, so assertions compare action names; category and label are
         * dropped.
         */
        @Override public void sendEvent(String action, String category, String label, Map<String, String> d) {
            events.add(action);
            dimensions.add(d);
        }

        /**
         * The prefix tells screen views apart from events in the same list.
         */
        @Override public void setScreen(String screen, Map<String, String> d) {
            events.add("screen " + screen);
            dimensions.add(d);
        }

        /**
         * Enabling is ignored here, so when tracking is off, the dispatcher itself must stop
         * passing calls on.
         */
        @Override public void setEnabled(boolean enabled) {}

        @Override public void setUserInfo(Map<String, String> user, Map<String, List<String>> tags) {}
    }

    @Before
    public void start() throws Exception {
        server = AppHarness.server();
        // App.init and the audio service run once per JVM: later tests use the started app.
        if (!started) {
            AppHarness.application();
            started = true;
        }
        // Waits up to 20 seconds, including on later tests, where the app was already started.
        assertTrue("app not ready", AppHarness.idleUntil(App::isReady, 20000));
    }

    @After
    public void stop() {
        // Runs even after a failed assertion, so the next test never starts with tracking off.
        App.getAnalytics().setEnabled(true);
        server.close();
    }

    private static Story story() throws Exception {
        return new Story(new JSONObject("{\"story\":{\"feedid\":\"news\",\"originalBaseURL\":\"https://localhost/feeds/news.json\","
                + "\"entry\":{\"id\":\"story-1\",\"title\":\"First story\",\"author\":\"Jo Bloggs\",\"url\":\"../stories/story-1.html\",\"section\":\"News\",\"type\":\"article\"}}}"));
    }

    /**
     * Waits up to 5 seconds for at least atLeast requests to the report path. The wait's result is
     * ignored, so on a timeout the method returns whatever has arrived and the caller's assertions
     * fail. With atLeast 0 it returns at once with a snapshot. The wait counts requests of any
     * method, but the list keeps only POSTs.
     */
    private List<JSONObject> rtaReports(int atLeast) throws Exception {
        AppHarness.idleUntil(() -> server.requests().stream().filter(r -> r.path.equals("/rta/s/3")).count() >= atLeast, 5000);
        List<JSONObject> reports = new ArrayList<>();
        for (ContentServer.Request r : server.requests()) {
            if (r.method.equals("POST") && r.path.equals("/rta/s/3")) reports.add(new JSONObject(r.body));
        }
        return reports;
    }

    @Test
    public void screenViewAndStoryOpenReachEveryProvider() throws Exception {
        Recorder recorder = new Recorder();
        App.getAnalytics().addProvider("Recorder", recorder);
        FeedReference feed = App.getCatalogFeed().getFeedByFeedIdSynchronously("news");
        assertNotNull(feed);

        // The tab view's dimensions checked below come from this feed reference and the "News" tab
        // group.
        App.getAnalytics().setScreen("/t/News/news", feed, null, null, "News", null);
        App.getAnalytics().setScreen("/Timeline/ArticleView/story-1", story(), null);

        assertEquals(List.of("screen /t/News/news", "screen /Timeline/ArticleView/story-1"), recorder.events);
        Map<String, String> tab = recorder.dimensions.get(0);
        assertEquals("news", tab.get("pugpigEditionID"));
        assertEquals("Latest news", tab.get("pugpigEditionName"));
        assertEquals("News", tab.get("pugpigTabGroup"));
        assertEquals("4.16", tab.get("pugpigAppVersion"));
        Map<String, String> page = recorder.dimensions.get(1);
        assertEquals("First story", page.get("pugpigPageName"));
        assertEquals("https://localhost/stories/story-1.html", page.get("pugpigURL"));
        assertEquals("Free", page.get("pugpigStoryCost"));

        // The RTA module, loaded by name from the stock config, posts both page views.
        List<String> urls = rtaReports(2).stream().filter(r -> r.optString("type").equals("page_view"))
                .map(r -> r.optString("url")).collect(Collectors.toList());
        assertTrue(urls.toString(), urls.contains("https://localhost/t/News/news"));
        assertTrue(urls.toString(), urls.contains("https://localhost/stories/story-1.html"));
        JSONObject article = rtaReports(2).stream().filter(r -> r.optString("url").endsWith("story-1.html")).findFirst().get();
        assertEquals("First story", article.getJSONObject("page").getString("title"));
        assertEquals("reader", article.getString("app"));
    }

    @Test
    public void allowedEventsHoldBackOthersAndTrackingOffSendsNothing() throws Exception {
        Recorder allowlisted = new Recorder();
        Recorder open = new Recorder();
        // Only the BoltSave event passes this provider's allowlist; the logout event and the
        // screen view are held back.
        App.getAnalytics().addProvider("Allowlisted", allowlisted, Set.of("BoltSave"));
        App.getAnalytics().addProvider("Open", open);

        App.getAnalytics().trackLogout();
        App.getAnalytics().trackSave(story(), 0);
        App.getAnalytics().setScreen("/t/Settings");
        assertEquals(List.of("BoltSave"), allowlisted.events);
        assertEquals(List.of("BoltLogout", "BoltSave", "screen /t/Settings"), open.events);
        // The same save also reaches the report endpoint as an article_favourite event.
        assertTrue(rtaReports(1).stream().anyMatch(r -> r.optString("event").equals("article_favourite")));

        App.getAnalytics().setEnabled(false);
        // Counts the reports that had arrived before tracking went off.
        int before = rtaReports(0).size();
        App.getAnalytics().trackSave(story(), 0);
        App.getAnalytics().setScreen("/Timeline/ArticleView/story-2", story(), null);
        // Gives any asynchronous post time to arrive, so an unchanged count means nothing was
        // sent, not just nothing sent yet.
        Thread.sleep(500);
        assertEquals(List.of("BoltSave"), allowlisted.events);
        // The three calls made before tracking went off.
        assertEquals(3, open.events.size());
        assertEquals(before, rtaReports(0).size());
    }

    @Test
    public void pushMessageNotificationOpensItsDeepLink() throws Exception {
        Recorder recorder = new Recorder();
        App.getAnalytics().addProvider("Recorder", recorder);
        Context context = App.getContext();
        RemoteMessage message = new RemoteMessage.Builder("reader@fcm.googleapis.com").setMessageId("m-1")
                .addData("title", "Breaking").addData("message", "Choose your tracking")
                .addData("url", "https://localhost/c/analyticstracking").addData("campaign", "spring").build();
        // Calls the service's message handler directly, as a delivered push would.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(message);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Breaking", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The tap: the notification's intent goes to LauncherActivity, which reports the open and
        // hands the link on to the tab screen, which opens the basic tracking consent screen.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        Activity activity = AppHarness.launch(tap);
        assertTrue(recorder.events.contains("BoltNotificationOpen"));
        // indexOf finds the first open event, and the same index picks its dimensions.
        assertEquals("spring", recorder.dimensions.get(recorder.events.indexOf("BoltNotificationOpen")).get("pugpigCampaign"));
        AnalyticsConsentFragment consent = find(((FragmentActivity) activity).getSupportFragmentManager());
        assertNotNull("the deep link did not open the consent screen", consent);

        // Declining switches tracking off.
        Button decline = findButton(consent.requireView(), "don");
        assertNotNull(decline);
        decline.performClick();
        assertFalse(App.getAnalytics().isEnabled());
    }

    /**
     * Searches depth-first through each fragment's child manager and returns the first consent
     * fragment found, or null.
     */
    private static AnalyticsConsentFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AnalyticsConsentFragment) return (AnalyticsConsentFragment) f;
            AnalyticsConsentFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Walks the view tree depth-first and returns the first Button whose lowercased text contains
     * text, or null.
     */
    private static Button findButton(android.view.View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().toLowerCase().contains(text)) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = findButton(group.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
