/*
 * Extends Theme with lookups that fall back to a given default, helpers that style text views,
 * buttons and seek bars from keys built as a name plus a suffix, and orientation and spacing
 * values. One shared instance is made on first use by currentTheme, and isPhone reads from it.
 * Sizes given in dp go through dpToPixels, which needs the application context and returns the
 * number unchanged without one.
 */
package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.PPMColorUtils;

/**
 * The newer theme API over the same Theme.plist: styling of views by theme name, sizes in
 * density-independent pixels, and defaults for unset values.
 */
public class PPTheme extends Theme {
    private static PPTheme current;

    public static PPTheme currentTheme() {
        if (current == null) {
            current = (PPTheme) new PPTheme().init();
        }
        return current;
    }

    public static boolean isPhone() {
        return currentTheme().isPhone;
    }

    public static float dpToPixels(float dp) {
        Context context = Application.context();
        // For example 4 dp at density 2 gives 8 pixels.
        return context == null ? dp : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives a view the colour as background, keeping a ripple background's touch feedback.
     */
    public static void setMaterialBackgroundColor(View view, int color) {
        if (view == null) return;
        Drawable background = view.getBackground();
        // A RippleDrawable is a LayerDrawable, so its first layer, the content under the ripple,
        // is recoloured in place; mutate keeps the change from reaching other views sharing that
        // drawable's state.
        if (background instanceof RippleDrawable) {
            LayerDrawable ripple = (LayerDrawable) background;
            Drawable content = ripple.getNumberOfLayers() > 0 ? ripple.getDrawable(0) : null;
            if (content instanceof GradientDrawable) {
                ((GradientDrawable) content.mutate()).setColor(color);
            } else if (content instanceof ColorDrawable) {
                ((ColorDrawable) content.mutate()).setColor(color);
            } else {
                // Content of any other kind is swapped for a plain colour layer, keeping the
                // ripple itself.
                ripple.setDrawable(0, new ColorDrawable(color));
            }
            view.invalidate();
        } else {
            // A background without a ripple is replaced outright.
            view.setBackgroundColor(color);
        }
    }

    public int colorForKey(String key, int defaultColor) {
        int color = colorForKey(key);
        // NO_COLOR marks an unset key, so a missing colour yields defaultColor.
        return color == NO_COLOR ? defaultColor : color;
    }

    public float floatForKey(String key, float defaultValue) {
        Object value = entryForKey(key);
        // Accepts numbers and numeric strings such as "2.5"; an unparsable string, another type or
        // a missing key gives defaultValue.
        if (value instanceof Number) return ((Number) value).floatValue();
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public boolean booleanForKey(String key, boolean defaultValue) {
        Object value = entryForKey(key);
        if (value instanceof Boolean) return (Boolean) value;
        // A string is true only when it reads "true" in any case; "yes" gives false, not the
        // default.
        if (value instanceof String) return Boolean.parseBoolean((String) value);
        return defaultValue;
    }

    /**
     * The drawable resource named by the theme value of key, or 0.
     */
    public int imageForKey(String key) {
        Object value = entryForKey(key);
        return value instanceof String ? imageForResourceName((String) value) : 0;
    }

    public int imageForResourceName(String name) {
        Context context = Application.context();
        if (context == null || name == null) return 0;
        // getIdentifier gives 0 when the app's package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public void styleTextViewWithName(TextView textView, String name) {
        // Uses size 14 and no background, so the text colour comes only from the theme.
        styleTextViewWithName(textView, name, 14, NO_COLOR);
    }

    /**
     * Font "name.Font" (size defaulting to minSize), colour "name.TextColor" (else one that reads on
     * backgroundColor), background "name.BackgroundColor" when set.
     */
    public void styleTextViewWithName(TextView textView, String name, float minSize, int backgroundColor) {
        if (textView == null) return;
        Font font = fontForKey(name + ".Font", minSize);
        textView.setTypeface(font.typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        int background = colorForKey(name + ".BackgroundColor");
        if (background != NO_COLOR) {
            textView.setBackgroundColor(background);
            // A theme background overrides the caller's, so the derived text colour reads on the
            // colour actually drawn.
            backgroundColor = background;
        }
        int textColor = colorForKey(name + ".TextColor");
        // The text colour stays as it was when neither the theme nor any background gives one.
        if (textColor == NO_COLOR && backgroundColor != NO_COLOR) {
            textColor = PPMColorUtils.textColorForBackgroundColor(backgroundColor);
        }
        if (textColor != NO_COLOR) {
            textView.setTextColor(textColor);
        }
        int linkColor = colorForKey(name + ".LinkTextColor");
        if (linkColor != NO_COLOR) {
            textView.setLinkTextColor(linkColor);
        }
    }

    public void styleButtonWithName(Button button, String name, int backgroundColor) {
        styleButtonWithName(button, name, backgroundColor, true);
    }

    /**
     * Font, text colour, fill "name.BackgroundColor" and outline "name.OutlineColor"; corners
     * rounded by "name.CornerRadius" (4 dp by default) when rounded.
     */
    public void styleButtonWithName(Button button, String name, int backgroundColor, boolean rounded) {
        if (button == null) return;
        Font font = fontForKey(name + ".Font", 14);
        button.setTypeface(font.typeface);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        int fill = colorForKey(name + ".BackgroundColor");
        int outline = colorForKey(name + ".OutlineColor");
        GradientDrawable shape = new GradientDrawable();
        // No fill gives colour 0, a transparent background.
        shape.setColor(fill == NO_COLOR ? 0 : fill);
        // The outline is 1 dp rounded to whole pixels and at least 1; density 2.75, for example,
        // gives 3 pixels.
        if (outline != NO_COLOR) shape.setStroke(Math.max(1, Math.round(dpToPixels(1))), outline);
        if (rounded) shape.setCornerRadius(dpToPixels(floatForKey(name + ".CornerRadius", 4)));
        button.setBackground(shape);
        int textColor = colorForKey(name + ".TextColor");
        if (textColor == NO_COLOR) {
            // Without a theme text colour, one is picked to read on the fill, or on the caller's
            // background when the button has no fill.
            textColor = PPMColorUtils.textColorForBackgroundColor(fill != NO_COLOR ? fill : backgroundColor);
        }
        button.setTextColor(textColor);
    }

    /**
     * Progress and thumb take "name.TintColor", the track "name.TrackColor".
     */
    public void styleSeekBarWithName(SeekBar seekBar, String name) {
        if (seekBar == null) return;
        int tint = colorForKey(name + ".TintColor");
        // Unset keys leave the seek bar's current tints as they are.
        if (tint != NO_COLOR) {
            seekBar.setProgressTintList(ColorStateList.valueOf(tint));
            seekBar.setThumbTintList(ColorStateList.valueOf(tint));
        }
        int track = colorForKey(name + ".TrackColor");
        if (track != NO_COLOR) {
            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(track));
        }
    }

    /**
     * When the theme's boolean key is true, the screen is locked to portrait on phones (and to its
     * current orientation on tablets).
     */
    public void setOrientation(Activity activity, String key) {
        if (activity == null) return;
        if (booleanForKey(key, false)) {
            activity.setRequestedOrientation(isPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            // With the key false or unset, the orientation goes back to the system, undoing an
            // earlier lock.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public int settingsBackgroundColor() {
        // White is the fallback when the theme sets no settings background.
        return colorForKey("Settings.BackgroundColor", 0xFFFFFFFF);
    }

    public int settingsTextColor() {
        int color = colorForKey("Settings.TextColor");
        // Falls back to a colour that reads on the settings background, so text stays legible when
        // only the background is themed.
        return color != NO_COLOR ? color : PPMColorUtils.textColorForBackgroundColor(settingsBackgroundColor());
    }

    public float outerGutter() {
        // Tablets get wider base values; scaleToDisplaySize then adjusts them to the display.
        return scaleToDisplaySize(isPhone ? 16 : 72);
    }

    public float buttonSpacing() {
        return scaleToDisplaySize(isPhone ? 6 : 16);
    }
}
