package com.altero.pugpig.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Size;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Small text helpers shared with the reader app.
 */
public class StringUtils {

    private StringUtils() {}

    /** At most the first {@code length} characters; null stays null. */
    public static String prefix(String text, int length) {
        if (text == null || length < 0 || text.length() <= length) return text;
        return text.substring(0, length);
    }

    /** The whole number in the text, or {@code defaultValue} when there is none. */
    public static long longFromString(String text, long defaultValue) {
        if (text == null) return defaultValue;
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * The string resource named {@code key} in the app's resources, or {@code defaultValue} when
     * there is none (or no context yet).
     */
    public static String getLocalizedString(String key, String defaultValue) {
        Context context = Application.context();
        if (context == null || key == null || key.isEmpty()) return defaultValue;
        Resources res = context.getResources();
        int id = res.getIdentifier(key, "string", context.getPackageName());
        if (id == 0) return defaultValue;
        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * The quantity string of the plurals resource {@code pluralsRes} for {@code count} (for a
     * plurals resource of category words, the locale's plural category of count); "other" when
     * there is no context.
     */
    public static String getLocalisableQuantityString(int pluralsRes, int count) {
        Context context = Application.context();
        if (context == null) return "other";
        try {
            return context.getResources().getQuantityString(pluralsRes, count);
        } catch (Resources.NotFoundException e) {
            return "other";
        }
    }

    /** The size {@code str} takes drawn with {@code font}, wrapped to the width of {@code max} and cut to its height. */
    public static Size stringSizeWithFont(String str, Font font, Size max) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        if (font != null) {
            paint.setTypeface(font.typeface);
            paint.setTextSize(font.size);
        }
        return measure(str, paint, max, 0f, 1f);
    }

    /** The size {@code str} takes drawn as {@code label} draws its text, wrapped to the width of {@code max} and cut to its height. */
    public static Size stringSizeWithLabel(String str, TextView label, Size max) {
        if (label == null) return stringSizeWithFont(str, null, max);
        return measure(str, new TextPaint(label.getPaint()), max, label.getLineSpacingExtra(), label.getLineSpacingMultiplier());
    }

    private static Size measure(String str, TextPaint paint, Size max, float spacingAdd, float spacingMult) {
        if (str == null || str.isEmpty()) return new Size(0, 0);
        float maxW = max == null ? Integer.MAX_VALUE : max.width;
        float maxH = max == null ? Integer.MAX_VALUE : max.height;
        int width = (int) Math.max(1, Math.min(Math.ceil(paint.measureText(str)), Math.min(maxW, Integer.MAX_VALUE)));
        StaticLayout layout = StaticLayout.Builder.obtain(str, 0, str.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(false)
                .build();
        float w = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            w = Math.max(w, layout.getLineWidth(i));
        }
        return new Size((float) Math.ceil(w), Math.min(layout.getHeight(), maxH));
    }

    /** The parts of {@code text} between each occurrence of {@code separator}, empty parts kept; empty for null text. */
    public static ArrayList<String> componentsSeparatedByString(String text, String separator) {
        ArrayList<String> parts = new ArrayList<>();
        if (text == null) return parts;
        if (separator == null || separator.isEmpty()) {
            parts.add(text);
            return parts;
        }
        int from = 0;
        for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + separator.length()) {
            parts.add(text.substring(from, at));
        }
        parts.add(text.substring(from));
        return parts;
    }

    /** The items' texts joined with {@code separator}; null for a null list. */
    public static String componentsJoinedByString(List<?> items, String separator) {
        if (items == null) return null;
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && separator != null) joined.append(separator);
            joined.append(items.get(i));
        }
        return joined.toString();
    }

    /** The text without leading and trailing white space; null stays null. */
    public static String stringByTrimmingWhitespaceCharacters(String text) {
        return text == null ? null : text.strip();
    }

    /** The bytes decoded in {@code encoding} (UTF-8 when null); null for null data or an unknown encoding. */
    public static String stringWithData(byte[] data, String encoding) {
        Charset charset = charset(encoding);
        return data == null || charset == null ? null : new String(data, charset);
    }

    /** The text encoded in {@code encoding} (UTF-8 when null); null for null text or an unknown encoding. */
    public static byte[] stringDataUsingEncoding(String text, String encoding) {
        Charset charset = charset(encoding);
        return text == null || charset == null ? null : text.getBytes(charset);
    }

    /** The contents of the URL (file, app asset or network) as UTF-8 text to edit; null when it cannot be read. */
    public static StringBuilder mutableStringWithContentsOfURL(URL url) {
        String text = stringWithData(DataUtils.dataWithContentsOfURL(url), "UTF-8");
        return text == null ? null : new StringBuilder(text);
    }

    private static Charset charset(String encoding) {
        if (encoding == null) return Charset.forName("UTF-8");
        try {
            return Charset.forName(encoding);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
