package com.altero.pugpigbolt.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.domain.BoltTheme;

/** Applies theme colours to the system bars and the title mode to toolbars. */
public final class ThemeUtils {

    private ThemeUtils() { }

    /**
     * Colours the status bar and picks dark icons on a light colour, light icons on a dark one. A
     * null window (a dialog not yet shown) is ignored.
     */
    @SuppressWarnings("deprecation")
    public static void themeStatusBar(@Nullable Window window, int colour) {
        if (window == null) return;
        window.setStatusBarColor(colour);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(ColourUtils.isLightColor(colour));
    }

    public static void themeNavigationBar(@Nullable Window window, int colour) {
        themeNavigationBar(window, colour, false);
    }

    /**
     * Colours the navigation bar and picks its icon shade as themeStatusBar does. matchesAdjacentBar
     * is set where a themed bar of the same colour sits right above the navigation bar (the tab
     * bar, the audio controls): the system's contrast scrim is then turned off (API 29+) so the two
     * read as one surface.
     */
    @SuppressWarnings("deprecation")
    public static void themeNavigationBar(@Nullable Window window, int colour, boolean matchesAdjacentBar) {
        if (window == null) return;
        window.setNavigationBarColor(colour);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(!matchesAdjacentBar);
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightNavigationBars(ColourUtils.isLightColor(colour));
    }

    /**
     * Shows a toolbar's title either as text in the given typeface or, in image mode with an image
     * available, as that image in the toolbar's custom view with the title as its description.
     * Image mode without an image falls back to text.
     */
    public static void applyToolbarTitleMode(BoltTheme.ToolbarTitleMode mode, ImageView customView,
            MaterialToolbar toolbar, @Nullable Drawable image, @Nullable String title, @Nullable Typeface font) {
        String text = title != null ? title : "";
        if (mode == BoltTheme.ToolbarTitleMode.image && image != null) {
            toolbar.setTitle("");
            customView.setImageDrawable(image);
            customView.setContentDescription(text);
            customView.setVisibility(View.VISIBLE);
        } else {
            customView.setImageDrawable(null);
            customView.setVisibility(View.GONE);
            toolbar.setTitle(TextUtils.isEmpty(text) ? text : BoltTheme.styledStringWithFont(text, font));
        }
    }
}
