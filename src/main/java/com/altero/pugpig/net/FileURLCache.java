package com.altero.pugpig.net;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps copies of remote resources as files under a folder, laid out as host/path, so that
 * relative links between cached files resolve to each other.
 */
public class FileURLCache {
    private final File root;

    /**
     * A cache in the app's files folder (files/pugpig/cache).
     */
    public FileURLCache() {
        this(new File(new File(Application.context() != null ? Application.context().getFilesDir()
                : new File(System.getProperty("java.io.tmpdir")), "pugpig"), "cache"));
    }

    public FileURLCache(File root) {
        this.root = root;
    }

    public File root() {
        return root;
    }

    /**
     * The file: URL where the copy of url is (or would be) kept. A path ending in "/" names
     * index.html; a query is kept as part of the file name.
     */
    public URL cacheURLForURL(URL url) {
        if (url == null) return null;
        if ("file".equals(url.getProtocol()) && url.getPath().startsWith(root.getPath())) {
            return url;
        }
        StringBuilder path = new StringBuilder(root.getPath());
        if (url.getHost() != null && !url.getHost().isEmpty()) {
            path.append('/').append(sanitise(url.getHost()));
        }
        String urlPath = url.getPath() == null || url.getPath().isEmpty() ? "/" : url.getPath();
        urlPath = urlPath.replaceAll("(?<=/)\\.\\.(?=/|$)", "_");
        if (urlPath.endsWith("/")) urlPath += "index.html";
        path.append(urlPath);
        if (url.getQuery() != null) {
            path.append("_q").append(Integer.toHexString(url.getQuery().hashCode()));
        }
        try {
            return new URL("file", "", path.toString());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public File fileForURL(URL url) {
        URL cached = cacheURLForURL(url);
        return cached == null ? null : new File(cached.getPath());
    }

    public boolean hasDataForURL(URL url) {
        File file = fileForURL(url);
        return file != null && file.isFile();
    }

    public byte[] dataForURL(URL url) {
        return hasDataForURL(url) ? DataUtils.dataWithContentsOfURL(cacheURLForURL(url)) : null;
    }

    public boolean setData(byte[] data, URL url) {
        return DataUtils.writeToURL(data, cacheURLForURL(url));
    }

    /**
     * Copies the file at srcPath into the cache as url.
     */
    public boolean setDataFromFile(String srcPath, URL url) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return setData(DataUtils.readFully(in), url);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean removeDataForURL(URL url) {
        File file = fileForURL(url);
        return file != null && file.delete();
    }

    /**
     * Deletes every cached file and the folder.
     */
    public void removeAllData() {
        delete(root);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    private static String sanitise(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
