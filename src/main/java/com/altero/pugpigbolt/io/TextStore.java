package com.altero.pugpigbolt.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A UTF-8 text file read and written whole. Reading a missing or unreadable file gives "";
 * writing replaces the content atomically and creates missing folders.
 */
public class TextStore {

    private final File file;

    public TextStore(File file) {
        this.file = file;
    }

    protected TextStore() {
        this.file = null;
    }

    public File getFile() {
        return file;
    }

    /** The whole content, or "" when the file does not exist or cannot be read. */
    public String read() {
        if (file == null) return "";
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the content. The text goes to a temporary file that is then moved over the old
     * one, so a crash never leaves half a file. Returns false when the write failed.
     */
    public synchronized boolean write(String text) {
        if (file == null) return false;
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        File temp = new File(dir, "." + file.getName() + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
                out.getFD().sync();
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            return false;
        }
    }

    public boolean exists() {
        return file != null && file.exists();
    }

    public boolean delete() {
        return file == null || !file.exists() || file.delete();
    }

    protected static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
