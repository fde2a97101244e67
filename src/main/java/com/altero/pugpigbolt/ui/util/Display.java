package com.altero.pugpigbolt.ui.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/**
 * Density conversions against the device's display metrics, and rect conversion between the
 * coordinate spaces of two views in the same window.
 */
public final class Display {

    private Display() {}

    /**
     * Rounds to the nearest pixel, so 10dp at density 2.75 gives 28 pixels.
     */
    public static int dpToPixels(int dp) {
        return Math.round(dp * density());
    }

    /**
     * Rounds to the nearest dp, so 28 pixels at density 2.75 gives 10dp.
     */
    public static int pixelsToDp(int pixels) {
        return Math.round(pixels / density());
    }

    /**
     * Maps a rect given in the coordinates of `from` into the coordinates of `to`, using both
     * views' positions in their window. The rect passed in is left unchanged.
     */
    public static Rect convert(Rect rect, View from, View to) {
        final int[] fromLocation = new int[2];
        final int[] toLocation = new int[2];
        from.getLocationInWindow(fromLocation);
        to.getLocationInWindow(toLocation);

        final Rect converted = new Rect(rect);
        converted.offset(fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]);
        return converted;
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
