package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.DownloadMethod;
import com.altero.pugpigbolt.work.BoltWorker;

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
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Editions from the start, with background fetch on and a 30-day auto-archive period: the
 * periodic background update is scheduled; a download whose asset fails reports the failure, a
 * download fetches every asset of the edition's feed and reports it done; a forced background
 * update refreshes the downloaded edition; an edition not read for 31 days is archived.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = EditionJobsTest.DeviceApp.class)
public class EditionJobsTest {
    static final List<Bundle> updates = new CopyOnWriteArrayList<>();

    /** The app with an active dynamic bundle 4: the stock config with background fetch and auto-archive. */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            AppHarness.installBundle(this, 4, Map.of("config.json", config -> config
                    .replaceFirst("\\{", "{ \"auto_archive_periods\": {\"default\": \"P30D\", \"options\": [\"P0D\", \"P30D\"]},")
                    .replace("\"enable_background_fetch\": false", "\"enable_background_fetch\": true")));
            AppBroadcastReceiver.register(this, AppBroadcastReceiver.Action.EditionUpdate, updates::add);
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
    public void downloadFailureBackgroundUpdateAndAutoArchive() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            server.respond("GET", "/stories/edition-1-cover.html", r -> new ContentServer.Response(500, "text/plain", "down"));
            android.app.Application app = AppHarness.application();
            EditionLibrary library = App.getEditionLibrary();
            WorkManager work = WorkManager.getInstance(app);
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("BoltBackgroundUpdate").get().get(0).getState());

            // A failed asset: the download ends with its error.
            library.download("edition-1", DownloadMethod.User);
            assertTrue(AppHarness.idleUntil(() -> last("edition-1") != null && !last("edition-1").getBoolean("downloading"), 10000));
            assertEquals("HTTP 500: Internal Server Error", last("edition-1").getString("downloadError"));

            // Every asset served: the download fetches them and reports the edition complete.
            String cover = Files.readString(new File("stubs/server/www/stories/edition-1-cover.html").toPath());
            server.respond("GET", "/stories/edition-1-cover.html", r -> new ContentServer.Response(200, "text/html", cover));
            updates.clear();
            library.download("edition-1", DownloadMethod.User);
            assertTrue(AppHarness.idleUntil(() -> last("edition-1") != null && !last("edition-1").getBoolean("downloading"), 10000));
            assertNull(last("edition-1").getString("downloadError"));
            assertEquals(1.0, last("edition-1").getDouble("progress"), 0);
            for (String path : new String[]{"/feeds/edition-1.json", "/stories/edition-1-cover.html", "/stories/story-1.html"}) {
                assertTrue(path, server.requests().stream().anyMatch(r -> r.path.equals(path)));
            }

            // The forced background update refreshes the (changed) catalog and the downloaded edition.
            String catalog = Files.readString(new File("stubs/server/www/timelines.json").toPath());
            server.respond("GET", "/timelines.json", r -> new ContentServer.Response(200, "application/json",
                    catalog.replace("Weekly edition 1", "Weekly edition one")));
            BoltWorker.forceBackgroundUpdate();
            assertTrue(App.getLog().getContents(), AppHarness.idleUntil(() -> App.getLog().getContents()
                    .contains("Background update done; 1 downloaded editions refreshed"), 20000));

            // Not read for 31 days: archived.
            ArrayList<String> readAt = new ArrayList<>(List.of(Long.toString(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
            UserDefaults defaults = new UserDefaults();
            defaults.setObject(new Dictionary(java.util.Map.of("edition-1", readAt)), EditionLibrary.LAST_READ_PREFERENCE_KEY);
            defaults.synchronize();
            updates.clear();
            library.runGarbageCollection();
            assertTrue(AppHarness.idleUntil(() -> last("edition-1") != null, 10000));
            assertFalse(library.getDownloadedIdentifiers().contains("edition-1"));
            assertEquals("[]", Files.readString(new File(app.getFilesDir(), "library.json").toPath()));
        }
    }

    /** The last EditionUpdate for the edition, or null. */
    private static Bundle last(String id) {
        Bundle found = null;
        for (Bundle update : updates) {
            if (id.equals(update.getString("editionId"))) found = update;
        }
        return found;
    }
}
