package com.altero.pugpigbolt.ui.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

/**
 * Adds toolbar and navigation-bar menu items with their icons, and enables or disables them with a
 * visible difference.
 */
public final class MenuUtils {
    /** Alpha of an icon while its item is disabled (about 30%). */
    static final int DISABLED_ICON_ALPHA = 77;
    static final int ENABLED_ICON_ALPHA = 255;

    private MenuUtils() {}

    /**
     * Items are added in call order and always shown as actions, so in a toolbar they appear as
     * icon buttons rather than in the overflow menu.
     */
    public static MenuItem addMenuItem(Menu menu, int itemId, CharSequence title, @Nullable Drawable icon) {
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, title);
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * As above, with the icon tinted by state, for example checked and unchecked tabs of a
     * navigation bar.
     */
    public static MenuItem addMenuItem(Menu menu, int itemId, CharSequence title, @Nullable Drawable icon, @Nullable ColorStateList iconTint) {
        MenuItem item = addMenuItem(menu, itemId, title, icon);
        if (iconTint != null) {
            MenuItemCompat.setIconTintList(item, iconTint);
        }
        return item;
    }

    /**
     * A disabled item keeps its place; its icon is faded so it reads as unavailable.
     */
    public static void setEnabled(MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setAlpha(enabled ? ENABLED_ICON_ALPHA : DISABLED_ICON_ALPHA);
            item.setIcon(icon);
        }
    }
}
