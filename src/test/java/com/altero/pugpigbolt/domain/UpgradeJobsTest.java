/*
 * Starts the app once against a copied server tree whose bolt_properties.json declares an
 * experiment, then checks the stored bucket, the bundle that becomes active, the update dialog
 * and, in configuration mode, the refusal of a broken bundle. The test copies stubs/server/www
 * into a temporary folder, overwrites the properties file there, writes two zipped bundles beside
 * it, serves the folder and launches the launcher. DeviceApp fixes the device identity in
 * preferences before the application starts, so the bucket comes out the same on every run. The
 * second phase changes preferences, calls fetchLatest directly and polls the server's request log
 * and the app log.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Bolt properties at the first foreground: an experiment picks a bucket from the device identity,
 * its bundle is downloaded, validated and activated; in configuration mode the chosen bucket wins,
 * and its broken bundle is refused; a build below the platform minimum is told to update.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = UpgradeJobsTest.DeviceApp.class)
public class UpgradeJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A device whose identity falls in bucket "a" of experiment "layout" (SHA-256 of "device-0layout"). */
    public static class DeviceApp extends BoltApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the identity is present when the application
            // starts; commit writes synchronously, unlike apply.
            getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                    .putString("com.altero.pugpig.util.DeviceIdentity", "device-0").commit();
            super.onCreate();
        }
    }

    @Test
    public void experimentBundleActivatesConfigurationModeBundleRefusedOldBuildTold() throws Exception {
        File www = folder.newFolder("www");
        // Files.walk visits a directory before its entries, so createDirectories runs before any
        // file inside it is copied; try-with-resources closes the walk's stream.
        try (Stream<Path> files = Files.walk(Path.of("stubs/server/www"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = www.toPath().resolve(Path.of("stubs/server/www").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Active version 3, latest 5, experiment "layout" sending bucket a to version 4 and b to
        // 5, and a minimum build of 99.0, above the running build, so the update message is
        // expected.
        Files.writeString(new File(www, "bolt_properties.json").toPath(), "{\"latest_version\": 5, \"active_version\": 3,"
                + " \"active_experiment\": \"layout\","
                + " \"experiments\": {\"layout\": {\"configs\": {\"a\": {\"version\": 4}, \"b\": {\"version\": 5}}}},"
                + " \"min_supported_build_versions\": {\"min_build_version_googleplay\": \"99.0\"}}");

        try (ContentServer server = AppHarness.server(www)) {
            android.app.Application app = AppHarness.application();
            // The zips go where the app fetches bundles,
            // bolt/config/<version>/googleplay/bundle.zip, and must exist before the launch
            // triggers the download.
            zipBundle(app, new File(www, "bolt/config/4/googleplay/bundle.zip"), "\"version\": 4,");
            zipBundle(app, new File(www, "bolt/config/5/googleplay/bundle.zip"), "\"version\": 5,");
            AppHarness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));

            // Bucket a, stored, and its bundle 4 active from the next start.
            assertTrue(AppHarness.idleUntil(() -> App.activeConfigurationVersion() == 4, 10_000));
            assertEquals("a", App.getSharedPreferences().getString("com.altero.pugpigbolt.experimentBucket", null));
            // A config read from the downloaded bundle 4 reports version 4, so the version
            // replaced in zipBundle survived download and unpacking.
            assertEquals(4, new BoltConfig(new BoltBundle(4)).version);
            // The bundle loaded at this start is unchanged; the downloaded one only takes effect
            // from the next start.
            assertEquals(0, BoltBundle.activeBundle.version);

            // The build (4.16) is below the minimum: the update message.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog gives null when no dialog has been shown.
            assertNotNull(dialog);
            assertEquals(StringUtils.getLocalisableString(R.string.update_required_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            // Configuration mode with bucket b: bundle 5 lacks its timelines, so it is refused.
            App.getSharedPreferences().edit().putBoolean("com.altero.pugpigbolt.configurationmode", true)
                    .putString("com.altero.pugpigbolt.experimentBucket", "b").commit();
            // Re-runs the properties fetch in place, so the changed mode and bucket apply without
            // restarting the app.
            App.getBoltPropertiesCache().fetchLatest(App.getDownloader());
            assertTrue(AppHarness.idleUntil(() -> server.requests().stream()
                    .anyMatch(r -> r.path.equals("/bolt/config/5/googleplay/bundle.zip")), 10_000));
            // The request for bundle 5 only shows that it was downloaded; the log line shows that
            // validation ran and refused it.
            assertTrue(AppHarness.idleUntil(() -> App.getLog().getContents().contains("bundle 5 is invalid"), 10_000));
            assertEquals(4, App.activeConfigurationVersion());
            // Besides staying on 4, nothing of bundle 5 is kept on disk.
            assertFalse(new File(BoltBundle.getLocalBundleContainerPathForVersion(5)).exists());
        }
    }

    /** The stock bundle as a zip of "bundle/...", its config.json with the given version; 5 lacks its timelines. */
    private static void zipBundle(Context context, File zip, String version) throws Exception {
        // The copied tree need not contain bolt/config/<version>/googleplay, so it is created
        // here.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : context.getAssets().list("bundle")) {
                String text = new String(context.getAssets().open("bundle/" + name).readAllBytes());
                if (name.equals("config.json")) {
                    // Only the exact text "version": 3, is replaced; for example, passing
                    // "version": 4, makes the config report 4, and a config without that text
                    // keeps its own version.
                    text = text.replace("\"version\": 3,", version);
                    // Of the two calls only "version": 5, contains a 5, so only bundle 5 loses its
                    // timelines entry and fails validation.
                    if (version.contains("5")) text = text.replace("\"timelines\": \"https://localhost/timelines.json\",", "");
                }
                out.putNextEntry(new ZipEntry("bundle/" + name));
                // getBytes uses the same default charset as the new String that read the asset, so
                // the bytes round-trip unchanged.
                out.write(text.getBytes());
            }
        }
    }
}
