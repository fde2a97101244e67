package com.altero.pugpigbolt.domain;

import static com.altero.pugpigbolt.AppHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.UrlActivity;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.work.BoltWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Editions from the start, with background fetch on and a 30-day auto-archive period, driven
 * through the Editions tab's storefront page interface: the periodic background update is
 * scheduled; a download whose asset fails (404) shows the failure, still after a background
 * update; a download fetches every asset of the edition's feed and shows it downloaded; a forced
 * background update refreshes it; an edition not read for 31 days is archived; a download under
 * way is cancelled; an edition last read 31 days ago whose story is then opened is kept; a
 * downloaded edition is deleted.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = EditionJobsTest.DeviceApp.class)
public class EditionJobsTest {

    /** The app with an active dynamic bundle 4: the stock config with background fetch and auto-archive. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config
                    .replaceFirst("\\{", "{ \"auto_archive_periods\": {\"default\": \"P30D\", \"options\": [\"P0D\", \"P30D\"]},")
                    .replace("\"enable_background_fetch\": false", "\"enable_background_fetch\": true")));
            // The device's network is validated, as WorkManager's connected constraint asks.
            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            super.onCreate();
        }
    }

    @Test
    public void downloadCancelDeleteAndAutoArchiveFromTheStorefront() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            String cover = Files.readString(new File("stubs/server/www/stories/edition-1-cover.html").toPath());
            server.respond("GET", "/stories/edition-1-cover.html", r -> new ContentServer.Response(404, "text/plain", "missing"));
            android.app.Application app = AppHarness.application();
            EditionLibrary library = App.getEditionLibrary();
            WorkManager work = WorkManager.getInstance(app);
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("BoltBackgroundUpdate").get().get(0).getState());

            // The Editions tab: its page's interface offers edition-1, not downloaded.
            Activity activity = AppHarness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/editions")).setClass(app, UrlActivity.class));
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, StorefrontGroupFragment.class) != null, 5000));
            Object bridge = bridge(activity);
            assertTrue(AppHarness.idleUntil(() -> "none".equals(edition(bridge).optString("download")), 5000));

            // A failed asset: the download ends with its error, and a background update leaves it undownloaded.
            call(bridge, "downloadEdition", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "failed".equals(edition(bridge).optString("download")), 10000));
            assertEquals("HTTP 404: Not Found", edition(bridge).getString("downloadError"));
            String catalog = Files.readString(new File("stubs/server/www/timelines.json").toPath());
            server.respond("GET", "/timelines.json", r -> new ContentServer.Response(200, "application/json",
                    catalog.replace("Weekly edition 1", "Weekly edition I")));
            BoltWorker.forceBackgroundUpdate();
            assertTrue(App.getLog().getContents(), AppHarness.idleUntil(() -> "downloaded".equals(edition(bridge).optString("download"))
                    || App.getLog().getContents().contains("DownloadTrace - end 'edition-1' (Heuristic)"), 20000));
            AppHarness.idleUntil(() -> !"downloading".equals(edition(bridge).optString("download")), 5000);
            assertEquals("failed", edition(bridge).optString("download"));

            // Every asset served: the download fetches them and shows the edition downloaded.
            server.respond("GET", "/stories/edition-1-cover.html", r -> new ContentServer.Response(200, "text/html", cover));
            call(bridge, "downloadEdition", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "downloaded".equals(edition(bridge).optString("download")), 10000));
            assertEquals(1.0, edition(bridge).getDouble("progress"), 0);
            for (String path : new String[]{"/feeds/edition-1.json", "/stories/edition-1-cover.html", "/stories/story-1.html"}) {
                assertTrue(path, server.requests().stream().anyMatch(r -> r.path.equals(path)));
            }

            // The forced background update refreshes the (changed) catalog and the downloaded edition.
            server.respond("GET", "/timelines.json", r -> new ContentServer.Response(200, "application/json",
                    catalog.replace("Weekly edition 1", "Weekly edition one")));
            App.getLog().clear();
            BoltWorker.forceBackgroundUpdate();
            assertTrue(App.getLog().getContents(), AppHarness.idleUntil(() -> App.getLog().getContents()
                    .contains("Background update done; 1 downloaded editions refreshed"), 20000));

            // Not read for 31 days: archived.
            readDaysAgo(31);
            library.runGarbageCollection();
            assertTrue(AppHarness.idleUntil(() -> "none".equals(edition(bridge).optString("download")), 10000));
            assertEquals("[]", Files.readString(new File(app.getFilesDir(), "library.json").toPath()));

            // Downloaded again while the cover is held back: downloading, then cancelled.
            CountDownLatch held = new CountDownLatch(1);
            server.respond("GET", "/stories/edition-1-cover.html", r -> {
                try {
                    held.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return new ContentServer.Response(200, "text/html", cover);
            });
            call(bridge, "downloadEdition", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "downloading".equals(edition(bridge).optString("download")), 10000));
            call(bridge, "cancelEditionDownload", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "none".equals(edition(bridge).optString("download")), 10000));
            assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("BoltDownload-edition-1").get().get(0).getState());
            held.countDown();

            // Downloaded, last read 31 days ago, then a story of it opened: read now, so the archive pass keeps it.
            call(bridge, "downloadEdition", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "downloaded".equals(edition(bridge).optString("download")), 10000));
            readDaysAgo(31);
            call(bridge, "openStory", new JSONObject(call(bridge, "getState")).getJSONArray("stories").getJSONObject(0).toString());
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, ContentGroupFragment.class) != null, 5000));
            App.getLog().clear();
            library.runGarbageCollection();
            assertTrue(AppHarness.idleUntil(() -> App.getLog().getContents().contains("Garbage collection kept"), 10000));
            assertTrue(library.getDownloadedIdentifiers().contains("edition-1"));

            // Back on the storefront: shown downloaded; deleted, it is gone from the library.
            NavHostFragment.findNavController(AppHarness.find(activity, ContentGroupFragment.class)).popBackStack();
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, StorefrontGroupFragment.class) != null, 5000));
            Object shown = bridge(activity);
            assertTrue(AppHarness.idleUntil(() -> "downloaded".equals(edition(shown).optString("download")), 5000));
            call(shown, "deleteEdition", "edition-1");
            assertTrue(AppHarness.idleUntil(() -> "none".equals(edition(shown).optString("download")), 5000));
            assertEquals("[]", Files.readString(new File(app.getFilesDir(), "library.json").toPath()));
        }
    }

    /** The storefront page's boltTimeline interface. */
    private static Object bridge(Activity activity) {
        WebView page = AppHarness.find(activity, StorefrontGroupFragment.class).requireView().findViewById(R.id.webview);
        return shadowOf(page).getJavascriptInterface("boltTimeline");
    }

    /** Edition-1 in the state the storefront hands its page. */
    private static JSONObject edition(Object bridge) {
        try {
            JSONArray feeds = new JSONObject(call(bridge, "getState")).getJSONArray("feeds");
            for (int i = 0; i < feeds.length(); i++) {
                if (feeds.getJSONObject(i).getString("id").equals("edition-1")) return feeds.getJSONObject(i);
            }
            return new JSONObject();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Edition-1 last read the given number of days ago. */
    private static void readDaysAgo(int days) {
        ArrayList<String> readAt = new ArrayList<>(List.of(Long.toString(System.currentTimeMillis() - days * 24L * 3600 * 1000)));
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(new Dictionary(Map.of("edition-1", readAt)), EditionLibrary.LAST_READ_PREFERENCE_KEY);
        defaults.synchronize();
    }
}
