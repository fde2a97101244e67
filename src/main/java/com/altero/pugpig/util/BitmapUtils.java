package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.altero.pugpig.ui.Rect;

/**
 * Bitmap decoding and drawing helpers.
 */
public class BitmapUtils {
    /**
     * Returns null for null or undecodable data.
     */
    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null || data.length == 0) return null;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Draws the whole bitmap scaled into rect.
     */
    public static void drawInRect(Bitmap bitmap, Rect rect, Canvas canvas) {
        if (bitmap == null || rect == null || canvas == null) return;
        RectF dest = new RectF(rect.origin.x, rect.origin.y, rect.origin.x + rect.size.width, rect.origin.y + rect.size.height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, null, dest, paint);
    }
}
