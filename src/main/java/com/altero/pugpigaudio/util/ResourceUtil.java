package com.altero.pugpigaudio.util;

import android.content.res.Resources;

/**
 * System bar sizes, read from the platform's own dimensions; 0 when the platform does not define
 * them.
 */
public class ResourceUtil {
    private ResourceUtil() {
    }

    private static int systemDimension(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight() {
        return systemDimension("navigation_bar_height");
    }

    public static int getStatusBarHeight() {
        return systemDimension("status_bar_height");
    }
}
