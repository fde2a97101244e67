package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.res.Resources;
import android.icu.text.PluralRules;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.altero.pugpigbolt.App;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Localised text. The active bundle's strings.xml is loaded into {@link #localizedOverrides}; a
 * string named there wins over the app's string resource of the same name, so a bundle can
 * change any text without a new build.
 */
public class StringUtils {

    private StringUtils() {}

    /**
     * Strings of the active bundle by name, as read from its strings.xml (Android escapes still in
     * place). Replaced whenever the bundle or the system locale changes. May be null before the
     * first bundle is loaded.
     */
    public static volatile Map<String, String> localizedOverrides;

    private static final Pattern SUBSTITUTION = Pattern.compile("\\{([^{}]*)\\}");

    // -- Lookups -------------------------------------------------------------------------------

    /** The bundle's string for the resource's name, or else the resource itself, formatted with {@code args}. */
    public static String getLocalisableString(int resId, Object... args) {
        Context context = App.getContext();
        String name = entryName(context, resId);
        String override = name == null ? null : override(name);
        String text = override != null ? override : context.getString(resId);
        return format(text, args);
    }

    /**
     * The bundle's string called {@code name}, or else the app's string resource of that name,
     * formatted with {@code args}. "" when neither exists.
     */
    public static String getNamedLocalisableString(String name, Object... args) {
        String text = override(name);
        if (text == null) text = resourceString(name);
        return text == null ? "" : format(text, args);
    }

    /**
     * As {@link #getNamedLocalisableString}, with each "{key}" replaced by the substitution's
     * value; keys without a value are left as they are.
     */
    public static String getNamedLocalisableStringWithSubstitutions(String name, Map<String, ?> substitutions) {
        return stringWithSubstitutions(getNamedLocalisableString(name), key -> {
            Object value = substitutions == null ? null : substitutions.get(key);
            return value == null ? null : value.toString();
        });
    }

    public static String getNamedLocalisableStringWithSubstitutions(String name, Function<String, String> substitutions) {
        return stringWithSubstitutions(getNamedLocalisableString(name), substitutions);
    }

    /** The app's own string resource called {@code name}, ignoring the bundle; "" when there is none. */
    public static String getNamedString(String name) {
        String text = resourceString(name);
        return text == null ? "" : text;
    }

    /** Whether the bundle or the app has a string called {@code name}. */
    public static boolean hasLocalisableString(String name) {
        return override(name) != null || resourceString(name) != null;
    }

    /**
     * A quantity string named {@code name}. The first numeric argument is the quantity; the
     * bundle may give a form per plural category as "name_one", "name_few", "name_other" and so
     * on, otherwise "name" itself is used. All arguments are used for formatting.
     */
    public static String getLocalisableQuantityString(String name, Object... args) {
        String text = quantityOverride(name, quantity(args));
        if (text == null) {
            Context context = App.getContext();
            Resources res = context.getResources();
            int plurals = identifier(context, name, "plurals");
            if (plurals != 0) {
                return format(res.getQuantityString(plurals, (int) quantity(args)), args);
            }
            text = resourceString(name);
        }
        return text == null ? "" : format(text, args);
    }

    /** As {@link #getLocalisableQuantityString(String, Object...)} for a string or plurals resource. */
    public static String getLocalisableQuantityString(int resId, Object[] args) {
        Context context = App.getContext();
        String name = entryName(context, resId);
        String text = name == null ? null : quantityOverride(name, quantity(args));
        if (text == null) {
            Resources res = context.getResources();
            if ("plurals".equals(res.getResourceTypeName(resId))) {
                return format(res.getQuantityString(resId, (int) quantity(args)), args);
            }
            text = res.getString(resId);
        }
        return format(text, args);
    }

    // -- Text helpers --------------------------------------------------------------------------

    /** Replaces each "{key}" with {@code values.apply(key)}; a null value leaves the placeholder. */
    public static String stringWithSubstitutions(String text, Function<String, String> values) {
        if (text == null) return null;
        Matcher matcher = SUBSTITUTION.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String value = values == null ? null : values.apply(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** The whole text in one colour. */
    public static CharSequence colouredString(String text, int colour) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(colour), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers, so
     * "3.10" > "3.9" and "5.4" == "5.4.0". Text after a "-" or "+" is ignored. A null or empty
     * version is the lowest.
     */
    public static int versionCompare(String a, String b) {
        String[] pa = versionParts(a);
        String[] pb = versionParts(b);
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) return c < 0 ? -1 : 1;
        }
        return 0;
    }

    private static String[] versionParts(String version) {
        if (version == null) return new String[0];
        String v = version.trim();
        int cut = v.indexOf('-');
        int plus = v.indexOf('+');
        if (plus >= 0 && (cut < 0 || plus < cut)) cut = plus;
        if (cut >= 0) v = v.substring(0, cut);
        if (v.startsWith("v") || v.startsWith("V")) v = v.substring(1);
        return v.isEmpty() ? new String[0] : v.split("\\.");
    }

    /**
     * Undoes the escapes of Android string resources: \' \" \\ \n \t \@ \? and \\uXXXX, and
     * strips one pair of enclosing double quotes.
     */
    public static String unescapeResourceString(String text) {
        if (text == null || text.indexOf('\\') < 0 && !(text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))) {
            return text;
        }
        String t = text;
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) t = t.substring(1, t.length() - 1);
        StringBuilder sb = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c != '\\' || i + 1 >= t.length()) {
                sb.append(c);
                continue;
            }
            char e = t.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (i + 4 < t.length()) {
                        try {
                            sb.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    sb.append('u');
                    break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    // -- Internals -----------------------------------------------------------------------------

    private static String override(String name) {
        Map<String, String> overrides = localizedOverrides;
        if (overrides == null || name == null) return null;
        String value = overrides.get(name);
        return value == null ? null : unescapeResourceString(value);
    }

    private static String quantityOverride(String name, double quantity) {
        Map<String, String> overrides = localizedOverrides;
        if (overrides == null || name == null) return null;
        String category = pluralCategory(quantity);
        String text = override(name + "_" + category);
        if (text == null && !"other".equals(category)) text = override(name + "_other");
        if (text == null) text = override(name);
        return text;
    }

    private static String pluralCategory(double quantity) {
        try {
            return PluralRules.forLocale(Locale.getDefault()).select(quantity);
        } catch (RuntimeException e) {
            return quantity == 1 ? "one" : "other";
        }
    }

    private static double quantity(Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Number) return ((Number) arg).doubleValue();
            }
        }
        return 0;
    }

    private static String resourceString(String name) {
        if (name == null || name.isEmpty()) return null;
        Context context = App.getContext();
        if (context == null) return null;
        int id = identifier(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    private static int identifier(Context context, String name, String type) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, type, context.getPackageName());
        if (id == 0) id = res.getIdentifier(name, type, App.class.getPackage().getName());
        return id;
    }

    private static String entryName(Context context, int resId) {
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String format(String text, Object... args) {
        if (text == null || args == null || args.length == 0) return text;
        try {
            return String.format(Locale.getDefault(), text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
