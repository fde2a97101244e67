package com.altero.pugpig.util;

import android.text.Html;

import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.util.ArrayList;

public class PPMStringUtils {

    /**
     * Caches the app name once it has been looked up on the first getLocalizedString call.
     */
    private static String packageName = null;

    /**
     *
     * @param str The string to check
     * @param label The label to use for size calculations
     * @param size The maximum size to return
     * @return A size object containing the size of the string if it were to be rendered with
     *         the supplied label, up to the maximum specified in the constraints
     */
    public static Size stringSizeWithLabel(String str, Label label, Size size) {
        return StringUtils.stringSizeWithLabel(str, label, size);
    }

    /**
     * @param label The label to use for size calculations
     * @param size The maximum size to return
     * @return A size object containing the size of the string if it were to be rendered with
     *         the supplied label, up to the maximum specified in the constraints
     */
    public static Size stringSizeWithLabel(Label label, Size size) {
        return PPMStringUtils.stringSizeWithLabel(label.getText(), label, size);
    }

    /**
     * @param label The label to use for size calculations
     * @return A size object containing the size of the sting if it were to be rendered with
     *         the supplied label, up to a maximum of 2147483647px in both dimensions
     */
    public static Size stringSizeWithLabel(Label label) {
        // Integer.MAX_VALUE in both dimensions leaves the size effectively unbounded.
        return PPMStringUtils.stringSizeWithLabel(label, new Size(Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    /**
     *
     * @param str The string to check
     * @param font The font to use for size calculations
     * @param size The maximum size to return
     * @return A size object containing the size of the string if it were to be rendered with
     *         the supplied font, up to the maximum specified in the constraints
     */
    public static Size stringSizeWithFont(String str, Font font, Size size) {
        return StringUtils.stringSizeWithFont(str, font, size);
    }

    /**
     *
     * @param path The path to simplify
     * @return The last component of the provided path
     */
    public static String lastPathComponent(String path) {
        String retVal;

        if (path == null) { retVal = null; }
        else {
            int checkFrom = path.length() - 1;
            // A single trailing slash is skipped when searching, so the slash before the last
            // component is found. Null returns null and an empty string returns "".
            if (checkFrom > 0) {
                if (path.endsWith("/")) {
                    checkFrom--;
                }
            }

            int pos = path.lastIndexOf('/', checkFrom);

            // The component starts after the slash; no slash (-1) keeps the whole string, so "/b"
            // and "a/b" give "b".
            pos++;
            retVal = path.substring(pos);
        }

        return retVal;
    }

    /**
     * Looks up a string in the resources associated with the application
     *
     * @param identifier The key to lookup the string
     * @param defaultStr The value to supply if the lookup fails
     * @return The localised string if available, otherwise the value supplied to defaultStr
     */
    public static String getLocalizedString(String identifier, String defaultStr) {
        if (packageName == null) {
            // The "app_name" resource is looked up once; if it is missing, the placeholder text is
            // used for every substitution.
            packageName = StringUtils.getLocalizedString("app_name", "**app_name missing**");
        }
        String ret = StringUtils.getLocalizedString(identifier, defaultStr);

        // Every "___PACKAGENAME___" placeholder is replaced with the cached app name; a null
        // lookup result stays null.
        return (ret == null) ? null : ret.replace("___PACKAGENAME___", packageName);
    }

    /**
     * Looks up a string in the resources associated with the application and parses it as HTML
     * so it can be readily displayed
     *
     * @param identifier The key to lookup the string
     * @param defaultStr The value to supply if the lookup fails
     * @return The localised string if available, otherwise the value supplied to defaultStr
     */
    public static CharSequence getLocalizedCharSequence(String identifier, String defaultStr) {
        // The string is parsed as HTML, so markup in the resource is rendered rather than shown
        // literally.
        return Html.fromHtml(getLocalizedString(identifier, defaultStr));
    }

    /**
     * Converts a Pugpig formatted property string into a Dictionary. Expected format is a string
     * containing a list of key:value pairs seperated by ; characters:
     *
     *      key1:value1;key2:value2;key3:value3
     *
     * @param propertyString A string of formatted Pugpig properties
     * @return A Dictionary containing the Pugpig properties or null if the string is null
     */
    public static Dictionary dictionaryFromPugpigPropertyString(String propertyString) {
        Dictionary buffer = null;

        if (propertyString != null) {
            buffer = new Dictionary();
            // Pairs are separated by ";", and key and value by ":"; keys are lower-cased and
            // trimmed, while values keep their case.
            ArrayList<String> styles = StringUtils.componentsSeparatedByString(propertyString, ";");

            for (String style : styles) {
                ArrayList<String> justOneStyle = StringUtils.componentsSeparatedByString(style, ":");

                if (justOneStyle == null || justOneStyle.size() <= 0) {
                    continue;
                }
                String key = justOneStyle.get(0);
                    // Empty keys, as from ";;" or ":value", are skipped.
                    if (key.length() <= 0) {
                            continue;
                    }

                    key = StringUtils.stringByTrimmingWhitespaceCharacters(key.toLowerCase());
                    // A pair with no colon, e.g. "bold", is stored with an empty string value.
                    buffer.setObject(justOneStyle.size() == 1 ? "" : StringUtils.stringByTrimmingWhitespaceCharacters(justOneStyle.get(1)), key);
            }
        }

        return buffer;
    }

    /**
     * 
     * @param string to be checked for null or empty condition
     * @return true if the string is null or has no characters
     */
    public static boolean isNullOrEmpty(String string) 
    {
        return (string == null) || (string.length() == 0);
    }


    /**
     * Implementation of C# style method which determines whether a string is null
     * or consists only of whitespace
     *
     * @return true if the string is null or non-empty and made up only of whitespace
     */
    public static boolean isNullOrWhitespace(String string) 
    {
        // An empty string counts as neither null nor whitespace, so isNullOrWhitespace("") is
        // false; use isNullOrEmpty to catch it.
        return (string == null) || isWhitespace(string);
    }

    /**
     * A method which determines whether a non-empty string consists only of whitespace characters
     *
     * @return false for an empty string
     */
    private static boolean isWhitespace(String string) 
    {
        int length = string.length();
        
        if (length > 0)
        {
            for (int i = 0; i < length; i++) 
            {
                if (!(Character.isWhitespace(string.charAt(i)))) {
                    return false;
                }
            }
            
            return true;
        }
        return false;
    }

}
