/*
 * Loads the whole content of a URL into a byte array and writes byte arrays to local files. For
 * file URLs under the asset prefix, reading goes through the app's asset manager; for any other
 * URL it uses the URL's own stream, then drains it with readFully. Each IOException becomes a null
 * or false result instead of propagating.
 */
package com.altero.pugpig.util;

import android.content.res.AssetManager;

import com.altero.pugpig.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads and writes whole files by URL. file:///android_asset/ URLs are read from the app's assets.
 */
public class DataUtils {
    private static final String ASSET_PREFIX = "/android_asset/";

    /**
     * Returns null when the URL cannot be read.
     */
    public static byte[] dataWithContentsOfURL(URL url) {
        if (url == null) return null;
        InputStream in = null;
        try {
            if ("file".equals(url.getProtocol()) && url.getPath().startsWith(ASSET_PREFIX)) {
                AssetManager assets = Application.assets();
                in = assets.open(url.getPath().substring(ASSET_PREFIX.length()));
            } else {
                in = url.openStream();
            }
            return readFully(in);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed here and not inside readFully. A failure while closing is
            // swallowed, so it never replaces the result already returned.
            if (in != null) {
                try { in.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Writes data to a file: URL, creating its folder. Returns false on failure.
     */
    public static boolean writeToURL(byte[] data, URL url) {
        if (data == null || url == null || !"file".equals(url.getProtocol())) return false;
        File file = new File(url.getPath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads 8 KB chunks until read returns -1 and leaves the stream open for its caller.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
