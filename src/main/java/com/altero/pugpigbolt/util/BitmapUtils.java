package com.altero.pugpigbolt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decoding helpers that keep large images within screen size or a memory budget. */
public final class BitmapUtils {

    /** Bytes per pixel of ARGB_8888, the decoder's default configuration. */
    private static final int BYTES_PER_PIXEL = 4;

    private BitmapUtils() { }

    /** Reads only the image bounds (outWidth/outHeight/outMimeType) and closes the stream. */
    public static BitmapFactory.Options loadBitmapOptions(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return options;
    }

    /**
     * Decodes the stream, sub-sampled by a power of two so that neither side exceeds the given
     * maximum by a factor of two or more. boundsOptions are the image's bounds read beforehand
     * (loadBitmapOptions); when null, the bounds are read from this same stream first. The stream
     * is closed. Returns null if the data is not an image.
     */
    @Nullable
    public static Bitmap loadScaledBitmap(InputStream in, @Nullable BitmapFactory.Options boundsOptions, int maxWidth, int maxHeight) throws IOException {
        InputStream stream = in.markSupported() ? in : new BufferedInputStream(in);
        try {
            BitmapFactory.Options bounds = boundsOptions;
            if (bounds == null) {
                stream.mark(Integer.MAX_VALUE);
                bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, bounds);
                stream.reset();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSizeToFit(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /** The largest power of two that keeps width and height at or above half the maximum. */
    static int inSampleSizeToFit(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) return sampleSize;
        while (width / (sampleSize * 2) >= maxWidth || height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The smallest power-of-two sample size whose decoded ARGB_8888 bitmap fits in maxBytes. For
     * 8000 x 6000 and 90 MiB: 192 MB at 1, 48 MB at 2, so 2.
     */
    public static int inSampleSizeByMemoryLimit(long maxBytes, int width, int height) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || maxBytes <= 0) return sampleSize;
        while (((long) (width / sampleSize)) * (height / sampleSize) * BYTES_PER_PIXEL > maxBytes) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** A width x height bitmap filled with one colour. */
    public static Bitmap createSolidBitmap(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        return bitmap;
    }
}
