package com.altero.pugpigbolt.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Colour values as the bundle and story feeds write them: web notation "#RGB", "#RRGGBB" or
 * "#RRGGBBAA" (alpha last, unlike Android's #AARRGGBB), with or without the "#".
 */
public final class ColourUtils {

    /**
     * What loadColour returns when there is no usable colour. It is a nearly transparent colour
     * no style sheet writes, so callers such as Story.HeaderStyle can tell "unset" from any real
     * colour, including transparent black.
     */
    public static final int NO_COLOUR = 0x00010101;

    private ColourUtils() { }

    /**
     * Parses a web colour. Throws IllegalArgumentException for an empty value, a length other
     * than 3, 6 or 8 hex digits, or a non-hex digit.
     */
    public static int parseColour(String value) {
        if (value == null) throw new IllegalArgumentException("No colour");
        String hex = value.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() == 3) {
            // "#fab" is "#ffaabb".
            hex = new String(new char[] { hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2) });
        }
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("Bad colour: " + value);
        }
        long parsed;
        try {
            parsed = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad colour: " + value);
        }
        if (hex.length() == 6) {
            return (int) (0xFF000000L | parsed);
        }
        // RRGGBBAA → AARRGGBB
        int rgb = (int) (parsed >>> 8);
        int alpha = (int) (parsed & 0xFF);
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * The colour stored under key, matched without regard to case or surrounding spaces (style
     * strings such as " tintColor: #fff" give such keys). NO_COLOUR when the key is absent or its
     * value is not a colour.
     */
    public static int loadColour(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) return NO_COLOUR;
        String wanted = key.trim().toLowerCase(Locale.ROOT);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            if (name.trim().toLowerCase(Locale.ROOT).equals(wanted)) {
                try {
                    return parseColour(json.optString(name));
                } catch (IllegalArgumentException e) {
                    return NO_COLOUR;
                }
            }
        }
        return NO_COLOUR;
    }

    /** True when dark text or icons read better on this colour (relative luminance above 0.5). */
    public static boolean isLightColor(int colour) {
        return ColorUtils.calculateLuminance(colour | 0xFF000000) > 0.5;
    }

    /** "#RRGGBBAA", the form parseColour reads. */
    public static String toHexString(int colour) {
        return String.format(Locale.ROOT, "#%06X%02X", colour & 0xFFFFFF, Color.alpha(colour));
    }
}
