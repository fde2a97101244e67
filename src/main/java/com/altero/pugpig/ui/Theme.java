package com.altero.pugpig.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.PropertyList;
import com.altero.pugpig.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's look, read from the "Theme.plist" asset: colours (hex or rgb() strings), fonts and
 * other values under dotted keys such as "Document.ActionButton.BackgroundColor". A key that is
 * missing falls back to the same key without its middle parts ("Document.BackgroundColor", then
 * "BackgroundColor"). Sizes are given for a reference device and scaled to this one.
 */
public class Theme {
    /** What colorForKey returns for a colour the theme does not set. */
    public static final int NO_COLOR = PPMColorUtils.NO_COLOR_PROVIDED;

    public static Theme sharedInstance;

    public boolean isPhone;

    private Dictionary themeDict = new Dictionary();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The shared theme; the first caller creates a PPMTheme.
     */
    public static Theme currentTheme() {
        return sharedInstance != null ? sharedInstance : PPMTheme.currentTheme();
    }

    public Object init() {
        return initWithListNamed("Theme");
    }

    protected Object initWithListNamed(String listName) {
        Object list = PropertyList.withContentsOfURL(URLUtils.URLWithString("file:///android_asset/" + listName + ".plist"));
        themeDict = list instanceof Dictionary ? (Dictionary) list : new Dictionary();
        Context context = Application.context();
        isPhone = context == null || context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        return this;
    }

    public boolean isTablet() {
        return !isPhone;
    }

    public Dictionary themeDict() {
        return themeDict;
    }

    private static DisplayMetrics metrics() {
        Context context = Application.context();
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    /**
     * Scales a size in density-independent pixels to pixels.
     */
    public float scaleToDisplayDensity(float value) {
        DisplayMetrics metrics = metrics();
        return metrics == null ? value : value * metrics.density;
    }

    /**
     * Scales a size given for the reference screen (320 dp wide for phones, 768 dp for tablets)
     * to pixels on this screen.
     */
    public float scaleToDisplaySize(float value) {
        DisplayMetrics metrics = metrics();
        if (metrics == null) return value;
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        float reference = isPhone ? 320f : 768f;
        return value * metrics.density * Math.max(0.75f, shortSide / reference);
    }

    /**
     * The theme value of key (with the fallback to shorter keys), or null.
     */
    public Object entryForKey(String key) {
        if (key == null) return null;
        String candidate = key;
        while (true) {
            Object value = lookup(candidate);
            if (value != null) return value;
            int last = candidate.lastIndexOf('.');
            if (last < 0) return null;
            int previous = candidate.lastIndexOf('.', last - 1);
            candidate = candidate.substring(0, previous < 0 ? 0 : previous) + (previous < 0 ? candidate.substring(last + 1) : candidate.substring(last));
        }
    }

    private Object lookup(String key) {
        Object value = themeDict.objectForKey(key);
        if (value != null) return value;
        Object node = themeDict;
        for (String part : key.split("\\.")) {
            if (!(node instanceof Dictionary)) return null;
            node = ((Dictionary) node).objectForKey(part);
        }
        return node;
    }

    /**
     * NO_COLOR when the theme does not set the colour.
     */
    public int colorForKey(String key) {
        Object value = entryForKey(key);
        if (value instanceof String) return PPMColorUtils.colorWithHexString((String) value);
        if (value instanceof Number) return ((Number) value).intValue();
        return NO_COLOR;
    }

    public Font fontForKey(String key) {
        return fontForKey(key, 14);
    }

    /**
     * The font of key: "Name", "Name,Size" or a dictionary with "Name" and "Size". The size (for
     * the reference screen) defaults to defaultSize and is scaled to this screen. Fonts are looked
     * up among the assets (fonts/Name.ttf, Name.ttf, Name.otf), else by family name.
     */
    public Font fontForKey(String key, float defaultSize) {
        Object value = entryForKey(key);
        String name = null;
        float size = defaultSize;
        if (value instanceof Dictionary) {
            Dictionary d = (Dictionary) value;
            name = d.stringForKey("Name");
            Object s = d.objectForKey("Size");
            if (s instanceof Number) size = ((Number) s).floatValue();
            else if (s instanceof String) size = parseSize((String) s, defaultSize);
        } else if (value instanceof String) {
            String[] parts = ((String) value).split("[,:]");
            name = parts[0].trim();
            if (parts.length > 1) size = parseSize(parts[1], defaultSize);
        }
        return new Font(typeface(name), scaleToDisplaySize(size));
    }

    private static float parseSize(String s, float fallback) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    protected Typeface typeface(String name) {
        if (name == null || name.isEmpty()) return Typeface.DEFAULT;
        Typeface cached = typefaces.get(name);
        if (cached != null) return cached;
        Typeface typeface = null;
        Context context = Application.context();
        if (context != null) {
            for (String path : new String[] {"fonts/" + name + ".ttf", name + ".ttf", name + ".otf", "fonts/" + name + ".otf"}) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                    break;
                } catch (RuntimeException ignored) {
                }
            }
        }
        if (typeface == null) {
            boolean bold = name.toLowerCase().contains("bold");
            typeface = Typeface.create(name, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
        typefaces.put(name, typeface);
        return typeface;
    }

    /**
     * Whether the screen is wider than it is high.
     */
    public boolean isLandscape() {
        Context context = Application.context();
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
