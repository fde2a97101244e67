package com.altero.pugpig.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window helpers for screens drawn behind the system bars.
 */
public class PPWindowUtils {
    /**
     * Pads container so its content stays clear of the status and navigation bars. orientation is
     * the Configuration orientation the insets are applied for; the padding follows the insets the
     * window reports.
     */
    public static void resizeContainerForSystemBars(View container, int orientation) {
        if (container == null) return;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(container);
        if (insets == null) {
            ViewCompat.requestApplyInsets(container);
            return;
        }
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        container.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    }
}
