package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Snapshots of a document's rendered pages, kept in memory up to a budget of bytes.
 */
public class DocumentImageStore {
    private static final int DEFAULT_BUDGET = 16 * 1024 * 1024;

    private final LruCache<Integer, Bitmap> images;

    public DocumentImageStore() {
        this(DEFAULT_BUDGET);
    }

    public DocumentImageStore(int budgetBytes) {
        images = new LruCache<Integer, Bitmap>(budgetBytes) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap imageForPageNumber(int pageNumber) {
        return images.get(pageNumber);
    }

    public void setImageForPageNumber(Bitmap image, int pageNumber) {
        if (image == null) images.remove(pageNumber);
        else images.put(pageNumber, image);
    }

    /**
     * Drops every snapshot; pages are rendered again when next shown.
     */
    public void releaseMemory() {
        images.evictAll();
    }
}
