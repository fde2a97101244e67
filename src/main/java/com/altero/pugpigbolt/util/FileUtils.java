package com.altero.pugpigbolt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Path-based file helpers.
 */
public class FileUtils {

    private FileUtils() {}

    /**
     * Joins a directory path and a relative component with exactly one "/" between them. A
     * trailing "/" on the component is kept, so "bundles/12/" stays a directory path.
     */
    public static String appendPath(String base, String component) {
        if (base == null || base.isEmpty()) return component;
        if (component == null || component.isEmpty()) return base;
        boolean baseSlash = base.endsWith("/");
        boolean componentSlash = component.startsWith("/");
        if (baseSlash && componentSlash) return base + component.substring(1);
        if (baseSlash || componentSlash) return base + component;
        return base + "/" + component;
    }

    public static boolean fileExistsAtPath(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Removes a file, or a directory with everything in it. Returns true when nothing is left at
     * the path.
     */
    public static boolean removeItemAtPath(String path) {
        if (path == null) return false;
        File file = new File(path);
        if (!file.exists()) return true;
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Writes the bytes to the path, creating missing parent folders and replacing any old
     * content. Returns false when the file could not be written.
     */
    public static boolean writeToFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
