package com.altero.pugpigbolt.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A read-only {@link TextStore} over a file in the APK's assets, such as the stock bundle's
 * "bundle/strings.xml". A missing asset (or an empty path) reads as "".
 */
public class TextStoreAssets extends TextStore {

    private final Context context;
    private final String assetPath;

    public TextStoreAssets(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    public String read() {
        if (assetPath == null || assetPath.isEmpty()) return "";
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** Assets cannot be written. */
    @Override
    public boolean write(String text) {
        return false;
    }

    @Override
    public boolean exists() {
        if (assetPath == null || assetPath.isEmpty()) return false;
        try (InputStream ignored = context.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean delete() {
        return false;
    }
}
