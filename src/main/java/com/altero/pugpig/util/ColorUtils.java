package com.altero.pugpig.util;

/**
 * Colour helpers of the newer Pugpig API; the rules are those of PPMColorUtils.
 */
public class ColorUtils {
    public static int textColorForBackgroundColor(int backgroundColor) {
        return PPMColorUtils.textColorForBackgroundColor(backgroundColor);
    }

    public static int colorWithHexString(String string) {
        return PPMColorUtils.colorWithHexString(string);
    }
}
