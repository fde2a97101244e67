package com.altero.pugpigbolt.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app log. Lines at or above the user's level go to logcat and to a file-backed ring in the
 * app's files folder that never holds more than the size given at construction: the ring is two
 * files, and when the current one reaches half the size it replaces the older one. The admin
 * screens read it through {@link #getExportUri()}, which is also attached to support e-mails.
 */
public class Log {

    /** Levels in increasing severity; the names are shown in the admin log-level picker. */
    public enum LogLevel {
        Verbose(android.util.Log.VERBOSE),
        Debug(android.util.Log.DEBUG),
        Info(android.util.Log.INFO),
        Warning(android.util.Log.WARN),
        Error(android.util.Log.ERROR);

        public final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    /** FileProvider authority suffix: the provider is declared as "<applicationId>.fileprovider". */
    public static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";
    /** Folder, under the cache folder, that the FileProvider shares (res/xml/util_file_paths.xml). */
    public static final String EXPORT_FOLDER = "exports";

    private static final String PREFERENCES = "PugpigBoltLog";
    private static final String LEVEL_KEY = "userLogLevel";

    private final Context context;
    private final String tag;
    private final long maxBytes;
    private final boolean debug;
    private final File current;
    private final File previous;
    private final SharedPreferences preferences;
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private volatile LogLevel userLogLevel;

    /**
     * @param tag      logcat tag and file name
     * @param maxBytes most bytes the log keeps on disk
     * @param debug    debug builds log from Verbose by default, release builds from Info
     */
    public Log(Context context, String tag, int maxBytes, boolean debug) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.tag = tag;
        this.maxBytes = Math.max(maxBytes, 1024);
        this.debug = debug;
        File dir = new File(this.context.getFilesDir(), "logs");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        this.current = new File(dir, tag + ".log");
        this.previous = new File(dir, tag + ".1.log");
        this.preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.userLogLevel = readLevel();
    }

    private LogLevel readLevel() {
        String stored = preferences.getString(LEVEL_KEY, null);
        if (stored != null) {
            try {
                return LogLevel.valueOf(stored);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return debug ? LogLevel.Verbose : LogLevel.Info;
    }

    public LogLevel getUserLogLevel() {
        return userLogLevel;
    }

    /** Sets and stores the lowest level that is logged. */
    public void setUserLogLevel(LogLevel level) {
        if (level == null) return;
        userLogLevel = level;
        preferences.edit().putString(LEVEL_KEY, level.name()).apply();
        log(LogLevel.Info, "Log level set to %s", level.name());
    }

    public boolean isLoggable(LogLevel level) {
        return level.ordinal() >= userLogLevel.ordinal();
    }

    public void v(String format, Object... args) { log(LogLevel.Verbose, format, args); }
    public void d(String format, Object... args) { log(LogLevel.Debug, format, args); }
    public void i(String format, Object... args) { log(LogLevel.Info, format, args); }
    public void w(String format, Object... args) { log(LogLevel.Warning, format, args); }
    public void e(String format, Object... args) { log(LogLevel.Error, format, args); }

    /** Logs {@code format} filled with {@code args} (String.format), or the text as it is when there are none. */
    public void log(LogLevel level, String format, Object... args) {
        if (!isLoggable(level)) return;
        String message = format(format, args);
        android.util.Log.println(level.priority, tag, message);
        append(level, message);
    }

    private static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) sb.append(' ').append(arg);
            return sb.toString();
        }
    }

    private synchronized void append(LogLevel level, String message) {
        String line = timestampFormat.format(new Date()) + " " + level.name().charAt(0) + " [" + Thread.currentThread().getName() + "] " + message + "\n";
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        try {
            // The folder may have been moved aside since (SandboxReset at the first launch).
            //noinspection ResultOfMethodCallIgnored
            current.getParentFile().mkdirs();
            if (current.length() + bytes.length > maxBytes / 2 && current.length() > 0) {
                //noinspection ResultOfMethodCallIgnored
                previous.delete();
                //noinspection ResultOfMethodCallIgnored
                current.renameTo(previous);
            }
            try (OutputStream out = new FileOutputStream(current, true)) {
                // A single line longer than the ring is cut to fit.
                out.write(bytes, 0, (int) Math.min(bytes.length, maxBytes / 2));
            }
        } catch (IOException e) {
            android.util.Log.w(tag, "Unable to write log file: " + e);
        }
    }

    /** Everything in the ring, oldest line first. */
    public synchronized String getContents() {
        StringBuilder sb = new StringBuilder();
        for (File file : new File[]{previous, current}) {
            if (file.exists()) {
                try {
                    sb.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /** Empties the ring. */
    public synchronized void clear() {
        //noinspection ResultOfMethodCallIgnored
        previous.delete();
        //noinspection ResultOfMethodCallIgnored
        current.delete();
    }

    /**
     * Writes the log to a shareable HTML page (newest line last) and returns a content URI for it
     * from the app's FileProvider, or a file URI when no FileProvider is declared. Null when the
     * page cannot be written.
     */
    public Uri getExportUri() {
        File dir = new File(context.getCacheDir(), EXPORT_FOLDER);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File export = new File(dir, tag + "-log.html");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + TextUtils.htmlEncode(tag) + " log</title>"
                + "<style>body{margin:8px;font-family:monospace;font-size:11px;}pre{white-space:pre-wrap;word-break:break-all;}</style>"
                + "</head><body><pre>" + TextUtils.htmlEncode(getContents()) + "</pre></body></html>";
        try (OutputStream out = new FileOutputStream(export)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            w("Unable to export log: %s", e);
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, export);
        } catch (IllegalArgumentException e) {
            // No FileProvider (or no path for the folder) in the manifest: the page can still be
            // shown in the app's own WebView.
            return Uri.fromFile(export);
        }
    }
}
