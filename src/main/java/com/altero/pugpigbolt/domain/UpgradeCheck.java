/*
 * Decides whether a requested configuration version needs installing and, when it does, installs
 * it on the background executor. The installer downloads into a staging folder, renames it into
 * place, validates it, activates it and deletes the other downloaded bundles. An atomic flag lets
 * only one install run at a time. Separately, showUpdateMessage puts up a non-cancelable dialog on
 * the main thread that opens the app's store page.
 */
package com.altero.pugpigbolt.domain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Config bundle upgrades and the minimum-build check.
 * <p>
 * updateConfigBundleIfNecessary fetches https://&lt;config_domain&gt;/bolt/config/&lt;version&gt;/&lt;platform&gt;/bundle.zip,
 * unzips it into files/bundles/&lt;version&gt;/ (the zip holds the "bundle/" folder), validates it
 * with BoltBundle.validate and, when valid, makes it the active configuration version, which the
 * next start loads. The stock bundle's own version (or 0) selects the stock bundle.
 */
public class UpgradeCheck {
    /**
     * True while an install runs. A request that arrives during an install is dropped, not queued,
     * so that version is not installed unless it is requested again later.
     */
    private static final AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Set and read only inside runOnMainThread. It keeps the last dialog so that a second call
     * while it shows does nothing.
     */
    private static AlertDialog updateDialog = null;

    private UpgradeCheck() {
    }

    /**
     * Checks run in this order. Example with stock bundle 5 and active 0: version 0 or 5 does
     * nothing because active is already 0. Version 3 is ignored unless configuration mode is
     * active. Version 7 installs. Once active is 7, a request for 7 returns early.
     */
    public static void updateConfigBundleIfNecessary(int version) {
        if (!AppUtils.allowConfigUpdates() || version < 0) return;

        int active = App.activeConfigurationVersion();
        int base = App.getBaseConfigVersion();
        if (version == 0 || version == base) {
            // Back to the stock bundle
            if (active != 0) {
                App.getLog().i("Config: reverting to stock bundle %d", base);
                App.setActiveConfigurationVersion(0);
            }
            return;
        }
        if (version == active) return;
        if (version < base && !App.isConfigurationModeActive()) {
            App.getLog().d("Config: ignoring bundle %d older than stock bundle %d", version, base);
            return;
        }
        // compareAndSet succeeds for exactly one caller while no install is running.
        if (!updating.compareAndSet(false, true)) return;

        App.INSTANCE.backgroundExecutor.execute(() -> {
            try {
                installBundle(version);
            } finally {
                // The flag is cleared even when installBundle throws, so a failed install does not
                // block later requests.
                updating.set(false);
            }
        });
    }

    private static void installBundle(int version) {
        File container = new File(BoltBundle.getLocalBundleContainerPathForVersion(version));
        // The staging folder sits beside the versioned folder, named for example "7.download".
        // Clearing it first removes anything left by an interrupted earlier run.
        File staging = new File(container.getParentFile(), version + ".download");
        deleteRecursively(staging);

        // A bundle already unpacked by an earlier run is revalidated rather than fetched again
        if (!new File(container, "bundle").isDirectory()) {
            String url = App.getConfigurationUrlForVersion(version);
            App.getLog().i("Config: downloading bundle %d from %s", version, url);
            // no-cache makes any HTTP cache revalidate, so a replaced bundle.zip is not served
            // stale.
            Request request = new Request.Builder().url(url).header("Cache-Control", "no-cache").build();
            try (Response response = App.okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    App.getLog().w("Config: bundle %d download failed: HTTP %d", version, response.code());
                    return;
                }
                // If unzipping fails partway, the IOException reaches the catch below, which
                // deletes the partly filled staging folder.
                unzip(response.body().byteStream(), staging);
            } catch (IOException e) {
                App.getLog().w("Config: bundle %d download failed: %s", version, e.getLocalizedMessage());
                deleteRecursively(staging);
                return;
            }
            // The old folder is removed so the rename has no existing folder in its way.
            deleteRecursively(container);
            if (!staging.renameTo(container)) {
                App.getLog().w("Config: could not install bundle %d", version);
                deleteRecursively(staging);
                return;
            }
        }

        // Validation also covers a folder reused from an earlier run. An invalid bundle is
        // deleted, so the next request downloads it again.
        if (new BoltBundle(version).validate()) {
            App.getLog().i("Config: bundle %d is valid and will be used from the next start", version);
            App.setActiveConfigurationVersion(version);
            // When no bundle is active, 0 is passed, which matches no downloaded version folder,
            // so only the new bundle is kept.
            removeOtherBundles(container.getParentFile(), version, BoltBundle.activeBundle != null ? BoltBundle.activeBundle.version : 0);
        } else {
            App.getLog().w("Config: bundle %d is invalid; discarded", version);
            deleteRecursively(container);
        }
    }

    private static void unzip(InputStream in, File destination) throws IOException {
        // mkdirs returns false when the folder already exists, so failure is only reported when no
        // directory is there.
        if (!destination.mkdirs() && !destination.isDirectory()) throw new IOException("Cannot create " + destination);
        // The trailing separator stops a sibling such as "7.downloadX" from passing the prefix
        // test. For example, an entry "../x" resolves outside the root and is rejected.
        String root = destination.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[16 * 1024];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                // Entries may not escape the destination folder
                if (!target.getCanonicalPath().startsWith(root)) throw new IOException("Bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because a zip may omit directory entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        }
    }

    /** Deletes downloaded bundles other than the new one and the one running now. */
    private static void removeOtherBundles(File bundlesDir, int keep, int inUse) {
        // listFiles returns null when the folder is missing or unreadable, and nothing is deleted.
        File[] children = bundlesDir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName();
            // Names are compared with decimal version strings, so staging folders and any other
            // files in the folder are deleted too.
            if (!name.equals(Integer.toString(keep)) && !name.equals(Integer.toString(inUse))) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // For a plain file, listFiles returns null and only the file itself is deleted. Failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Tells the reader that this build is older than the lowest supported one and offers the store
     * page. Shown once at a time, over the foreground activity.
     */
    public static void showUpdateMessage(String currentVersion, String minimumVersion) {
        App.getLog().w("Build %s is below the minimum supported build %s", currentVersion, minimumVersion);
        App.runOnMainThread(() -> {
            Activity activity = App.foregroundActivity();
            // With no usable activity, or with a dialog already showing, the message is dropped
            // and not shown later.
            if (activity == null || activity.isFinishing() || (updateDialog != null && updateDialog.isShowing())) return;
            updateDialog = new AlertDialog.Builder(activity)
                    .setTitle(StringUtils.getLocalisableString(R.string.update_required_title))
                    .setMessage(StringUtils.getLocalisableString(R.string.update_required_message))
                    .setCancelable(false)
                    .setPositiveButton(StringUtils.getLocalisableString(R.string.update_required_action), (dialog, which) -> openStore(activity))
                    .setNegativeButton(StringUtils.getLocalisableString(R.string.update_required_later), (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        // The platform string resource selects the Amazon appstore URI for "amazon" and the market
        // URI otherwise.
        Uri uri = "amazon".equals(activity.getString(R.string.platform))
                ? Uri.parse("amzn://apps/android?p=" + packageName)
                : Uri.parse("market://details?id=" + packageName);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When no app handles the store URI, the Play Store web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
