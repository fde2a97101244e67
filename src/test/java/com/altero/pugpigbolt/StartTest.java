/*
 * Starts the app on a prepared device and follows one session from first open to expiry. DeviceApp
 * empties webstore.json, installs an older dynamic bundle whose live domain is altered, and
 * registers receivers that record broadcasts into a shared static list, all before the app's own
 * onCreate runs. The test checks the start state and opens a link through LauncherActivity. It
 * checks that LauncherActivity forwards to TabContainerActivity and that the catalog is fetched.
 * Then it destroys the launcher, rewinds the session's private background timestamp by 31 minutes,
 * and launches again to see the session expire and the catalog fetched anew.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The first start of the app, from the Application through LauncherActivity, on a device that
 * holds a dynamic bundle older than the stock bundle and an empty web store file; then the session
 * across a long background.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = StartTest.DeviceApp.class)
public class StartTest {
    /**
     * Static because the receivers that fill it are registered in DeviceApp.onCreate, outside any
     * test instance. The copy-on-write list lets the test iterate it while receivers add entries,
     * without a ConcurrentModificationException.
     */
    static final List<AppBroadcastReceiver.Action> broadcasts = new CopyOnWriteArrayList<>();

    /**
     * The app on a device that stored dynamic bundle 2 (the stock bundle is 3) and has never opened it,
     * and whose web store file is empty, as a write cut short leaves it.
     */
    public static class DeviceApp extends BoltApplication {
        /**
         * Every step comes before super.onCreate so the app's own start finds the prepared files
         * and bundle, and so the AppIsReady broadcast sent during that start reaches the
         * receivers.
         */
        @Override
        public void onCreate() {
            try {
                // Writing the empty string truncates the file to zero bytes.
                Files.writeString(new File(getFilesDir(), "webstore.json").toPath(), "");
            } catch (IOException e) {
                // onCreate cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
            // The changed live domain marks this bundle: had it been used, the config would read
            // older.localhost instead of localhost.
            AppHarness.installBundle(this, 2, Map.of("config.json",
                    config -> config.replace("\"live_domain\": \"localhost\"", "\"live_domain\": \"older.localhost\"")));
            for (AppBroadcastReceiver.Action action : new AppBroadcastReceiver.Action[]{
                    AppBroadcastReceiver.Action.AppIsReady, AppBroadcastReceiver.Action.ApplicationForegrounded,
                    AppBroadcastReceiver.Action.SessionExpired}) {
                AppBroadcastReceiver.register(this, action, extras -> broadcasts.add(action));
            }
            super.onCreate();
        }
    }

    @Test
    public void startsThroughLauncherAndExpiresSessionAfterLongBackground() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            android.app.Application app = AppHarness.application();
            // The app must be ready as soon as application() returns, before any activity exists.
            assertTrue(App.isReady());

            // The dynamic bundle older than the stock bundle is dropped for the stock one.
            assertEquals(0, BoltBundle.activeBundle.version);
            // "localhost" proves the stock config is the one running, not bundle 2's
            // older.localhost.
            assertEquals("localhost", App.getConfig().liveDomain);
            assertEquals(0, App.activeConfigurationVersion());
            // The first-open event is expected because nothing marks an earlier run on this
            // device.
            assertTrue(App.getLog().getContents().contains("Analytics event: BoltAppFirstOpen"));
            // The empty web store starts empty, and the bridge's store answers rather than waiting.
            CompletableFuture<String> stored = CompletableFuture.supplyAsync(() -> {
                // The store is used off the test thread, so a call that blocks makes the timed get
                // below fail after 10 s instead of hanging the test.
                App.INSTANCE.kvStore.set("/my/tags", "[]");
                return App.INSTANCE.kvStore.get("/my/tags");
            });
            assertEquals("[]", stored.get(10, TimeUnit.SECONDS));

            Uri link = Uri.parse("https://localhost/t/news");
            // setup() drives the activity through create, start and resume.
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_VIEW, link).setClass(app, LauncherActivity.class)).setup();
            // Polls for up to 10 s until the launcher has started another activity; peek leaves
            // the intent queued.
            assertTrue(AppHarness.idleUntil(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null, 10_000));
            // getNextStartedActivity removes the intent it returns, unlike the peek above.
            Intent tabs = shadowOf(launcher.get()).getNextStartedActivity();
            assertEquals(TabContainerActivity.class.getName(), tabs.getComponent().getClassName());
            // The link is handed on unchanged as the tabs activity's data.
            assertEquals(link, tabs.getData());
            assertTrue(launcher.get().isFinishing());
            assertTrue(broadcasts.contains(AppBroadcastReceiver.Action.AppIsReady));
            assertTrue(broadcasts.contains(AppBroadcastReceiver.Action.ApplicationForegrounded));
            // Catalog fetches are counted by the path /timelines.json.
            assertTrue(AppHarness.idleUntil(() -> catalogRequests(server) > 0, 10_000));

            // To the background, where the session sees 31 minutes pass, then back.
            launcher.pause().stop().destroy();
            // Destroying the only activity is what moves the session to the background.
            assertFalse(App.INSTANCE.session.isAppInForeground);
            Field wentToBackground = Session.class.getDeclaredField("epochAppWentToBackground");
            wentToBackground.setAccessible(true);
            // Subtracts 31 * 60 * 1000 = 1,860,000 ms from the private timestamp, so the session
            // sees 31 minutes of background without the test waiting.
            wentToBackground.setLong(App.INSTANCE.session, wentToBackground.getLong(App.INSTANCE.session) - 31 * 60 * 1000);
            // The id is taken before the return so its expiry can be checked afterwards.
            long sessionId = App.INSTANCE.session.getSessionId();
            int catalogBefore = catalogRequests(server);
            // The baseline count and the cleared list mean only requests and broadcasts after the
            // return are judged.
            broadcasts.clear();

            // A fresh launcher with a home-screen intent is the return to the foreground.
            Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class)).setup();
            assertTrue(AppHarness.idleUntil(() -> broadcasts.contains(AppBroadcastReceiver.Action.SessionExpired), 5_000));
            assertTrue(broadcasts.contains(AppBroadcastReceiver.Action.ApplicationForegrounded));
            assertTrue(App.INSTANCE.session.isExpired(sessionId));
            // A count above the baseline shows a new catalog fetch on return, not the one from the
            // first start.
            assertTrue(AppHarness.idleUntil(() -> catalogRequests(server) > catalogBefore, 10_000));
        }
    }

    /**
     * Counts requests whose path equals "/timelines.json" exactly.
     */
    static int catalogRequests(ContentServer server) {
        int n = 0;
        for (ContentServer.Request request : server.requests()) if (request.path.equals("/timelines.json")) n++;
        return n;
    }
}
