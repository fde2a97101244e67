/*
 * Resets leftover app data in two launches, using marker files in the files directory. On the
 * first check, top-level entries in the app's storage directories are renamed with a suffix and a
 * "started" marker is written. The next launch finds that marker and deletes the renamed entries
 * on a background thread, then writes a "done" marker. Once "done" exists, the check does nothing.
 * The shared instance's directory map is filled on its first check and is never cleared.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SandboxReset {

    /**
     * Suffix appended to renamed entries. removeDir deletes only names that end with it.
     */
    private static final String MARK_TO_CLEAN = ".PugpigBoltSandboxReset";
    private static final String MARK_STARTED = "PugpigBoltSandboxReset.started";
    private static final String MARK_DONE = "PugpigBoltSandboxReset.done";
    private static final String FILES_DIR = "FilesDir";

    private static SandboxReset sharedInstance;

    /**
     * Maps a label to a storage directory. The FILES_DIR entry also anchors the marker paths, so
     * it is always put first.
     */
    private final Map<String, File> fileDirs = new HashMap<>();

    public static SandboxReset sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SandboxReset();
        }
        return sharedInstance;
    }

    public void onApplicationCreate(Context context) {
        // A non-empty map means this instance has already checked, so later calls return at once.
        if (fileDirs.size() == 0) {
            App.getLog().d("Checking sandbox");
            fileDirs.put(FILES_DIR, context.getFilesDir());
            if (!FileUtils.fileExistsAtPath(getFilesDirPath() + MARK_DONE)) {
                initFileDirs(context);
                if (!FileUtils.fileExistsAtPath(getFilesDirPath() + MARK_STARTED)) {
                    // When nothing could be renamed, the state goes straight to done and no
                    // cleanup pass ever runs.
                    if (markAllUnwantedFiles() > 0)
                        markAsStarted();
                    else {
                        markAsDone();
                    }
                } else {
                    // Deletion runs off the calling thread, so "Sandbox Done" below can be logged
                    // before it finishes.
                    new Thread("Sandbox reset") {
                        @Override
                        public void run() {
                            sharedInstance.cleanUp();
                        }
                    }.start();
                }
            }
            App.getLog().i("Sandbox Done");
        }
    }

    /**
     * The external directories can be null when storage is unavailable. Null entries are skipped
     * by both passes.
     */
    @SuppressWarnings("ConstantConditions")
    private void initFileDirs (Context context) {
        fileDirs.put ("CacheDir", context.getCacheDir());
        fileDirs.put ("ObbDir", context.getObbDir());
        fileDirs.put ("ExternalFilesDir", context.getExternalFilesDir(null));
        fileDirs.put ("ExternalCacheDir", context.getExternalCacheDir());
        fileDirs.put("CodeCacheDir", context.getCodeCacheDir());
        fileDirs.put ("NoBackupFilesDir", context.getNoBackupFilesDir());
    }

    /**
     * Renames only the top-level entries of each directory, without recursing; renaming a folder
     * moves its whole tree. Only successful renames are counted. For example, "a.json" becomes
     * "a.json.PugpigBoltSandboxReset".
     */
    private int markAllUnwantedFiles() {
        App.getLog().i("Mark all files start");
        int handledFiles = 0;
        for (String key: fileDirs.keySet()) {
            File dir = fileDirs.get(key);
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Entries matching these exclusions keep their names and survive the
                        // reset. "instant-run" is excluded only in the files directory.
                        if (!file.getName().endsWith(".dex")
                                && !(key.equals(FILES_DIR) && file.getName().equals("instant-run"))
                                && !file.getName().equals("PugpigBolt.log")
                                && !file.getName().equals(".Fabric")
                                && !file.getName().equals("generatefid.lock")
                                && !file.getName().equals(".com.google.firebase.crashlytics")
                                && !file.getName().equals(".crashlytics.v3")
                                && !file.getName().startsWith("androidx.")
                                && !file.getName().endsWith("AudioDownloadData")) {
                            App.getLog().i("Mark clean = %s", file.getAbsolutePath());
                            File markedFile = new File(file.getAbsolutePath() + MARK_TO_CLEAN);
                            if (file.renameTo(markedFile)) {
                                handledFiles++;
                            }
                        }
                    }
                }
            }
        }
        App.getLog().i("Mark all files done = %s", handledFiles);
        return handledFiles;
    }

    private void removeDir (File dir) {
        if (dir != null && dir.exists()) {
            // Only top-level names are listed, matching the marking pass.
            String[] list = dir.list();
            if (list != null) {
                for (String file : list) {
                    if (file.endsWith(MARK_TO_CLEAN))
                        try {
                            // The suffix is stripped so the log shows the entry's original name.
                            App.getLog().i("Clearing %s", dir.getName() + "/" + file.replace(MARK_TO_CLEAN, ""));
                            FileUtils.removeItemAtPath(dir.getAbsolutePath() + "/" + file);
                        } catch (Exception e) {
                            // A failed delete is logged and the loop moves on to the next entry.
                            App.getLog().i("Error %s", e.getMessage());
                        }
                }
            }
        }
    }

    private void cleanUp() {
        App.getLog().i("Clean up start");
        for (File dir: fileDirs.values()) {
            if (dir != null) {
                removeDir(dir);
            }
        }
        // Done is written even if some deletions failed, so cleanup is not retried on later
        // launches.
        markAsDone();
        App.getLog().i("Clean up done");
    }

    private void markAsStarted () {
        // The marker is an empty file; only its presence matters.
        FileUtils.writeToFile(new byte[]{},getFilesDirPath() + MARK_STARTED);
    }

    private void markAsDone () {
        // Done is written before started is removed. If the process stops in between, both markers
        // remain and the done check wins.
        FileUtils.writeToFile(new byte[]{},getFilesDirPath() + MARK_DONE);
        FileUtils.removeItemAtPath(getFilesDirPath() + MARK_STARTED);
    }

    private String getFilesDirPath() {
        // Adds a trailing slash so marker names can be appended directly.
        return fileDirs.get(FILES_DIR).getPath() + "/";
    }
}
