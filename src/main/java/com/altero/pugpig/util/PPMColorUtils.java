/*
 * Turns color strings into Android ARGB ints and derives related colors: contrasting text,
 * highlight, translucent and disabled variants. Parsing takes rgb/rgba forms, 0x or # hex (with
 * three-digit shorthand) and whatever Color.parseColor accepts. It returns NO_COLOR_PROVIDED when
 * the rgb pattern does not match or parseColor rejects the string. The helpers that derive colors
 * either work in HSV space or replace the alpha channel.
 */
package com.altero.pugpig.util;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPMColorUtils {

    public static final int NO_COLOR_PROVIDED = 0x010101;

	/**
	 * Clamps a channel into 0..255, so 300 becomes 255 and -5 becomes 0.
	 */
	static int rangeCheck(int val) {
		if (val < 0) {
			val = 0;
		} else if (val > 0xff) {
			val = 0xff;
		}
		return val;

	}

	public static int colorWithHexString(String stringToConvert) {

		int color = NO_COLOR_PROVIDED;
		// Uppercasing lets the "RGB" and "0X" prefix checks match any case; the regex itself
		// ignores case.
		String cString = stringToConvert.trim().toUpperCase();

		if (cString.startsWith("RGB")) {
			Pattern p = Pattern.compile("rgba?\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,?\\s*(-?\\d+\\.?\\d*?)?\\s*\\)", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(cString);
			if (!m.matches()) {
				return color;
			}
			
			int r = (m.group(1) != null ? Integer.parseInt(m.group(1)) : 0x00);
			int g = (m.group(2) != null ? Integer.parseInt(m.group(2)) : 0x00);
			int b = (m.group(3) != null ? Integer.parseInt(m.group(3)) : 0x00);
			// Alpha is a fraction scaled to 0..255 and rounded, so 0.5 gives 128; with no alpha
			// group the color is opaque.
			int a = (m.group(4) != null ? Math.round(0xff * Float.parseFloat(m.group(4))) : 0xff);

			return Color.argb(rangeCheck(a),rangeCheck(r),rangeCheck(g),rangeCheck(b));
			
		}
		
		if (cString.startsWith("0X")) {
			cString = cString.replace("0X", "#");
		}

        // Expands shorthand by doubling each digit, so #ABC becomes #AABBCC, which parseColor
        // accepts.
        if (cString.startsWith("#") && cString.length() == 4) {
            cString = "#"+cString.charAt(1)+cString.charAt(1)+cString.charAt(2)+cString.charAt(2)+cString.charAt(3)+cString.charAt(3);
        }
        try {
            color = Color.parseColor(cString);
        } catch (IllegalArgumentException iae) { /* ignore */ }
		return color;
	}

    public static int textColorForBackgroundColor(int backgroundColor) {
        int val = Color.GRAY;

        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor, hsv);

        if (hsv != null) {
            // The hue fraction falls between 0.1 and 0.55 for hues between 36 and 198 degrees.
            boolean isBrightHue = hsv[0] / 360f > 0.1f && hsv[0] / 360f < 0.55f;

            // Black text is chosen only for bright backgrounds (value above 0.6) that are greyish
            // or have a bright hue.
            if (hsv[2] > 0.6f && (hsv[1] < 0.3f || isBrightHue)) {
                val = Color.BLACK;
            }
            else {
                val = Color.WHITE;
            }
        }

        return val;
    }

    public static int highlightColorForColor(int color) {
        int val = 0;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        if (hsv != null) {

            // Shifts brightness toward the middle by 0.2, so value 0.8 becomes 0.6 and 0.3 becomes
            // 0.5.
            if (hsv[2] > 0.5f) {
                hsv[2] = hsv[2] - 0.2f;
            }
            else {
                hsv[2] = hsv[2] + 0.2f;
            }

            val = Color.HSVToColor(hsv);
        }

        return val;
    }

    public static int darkTextColor() {
        return Color.BLACK;
    }

    public static int lightTextColor() {
        return Color.WHITE;
    }

    public static int colorWith(float red, float green, float blue, float alpha) {
        // Components run 0..1 and are truncated after scaling, so 0.5 gives 127.
        return Color.argb((int)(alpha * 255), (int)(red * 255), (int)(green * 255), (int)(blue * 255));
    }

    public static int colorWithAlpha(int color, int newAlpha) {
        int updatedColor = color;

        if (Color.alpha(updatedColor) != newAlpha) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            updatedColor = Color.argb(newAlpha, red, green, blue);
        }

        return updatedColor;
    }

    public static int disabledColorForColor(int color) {
        return colorWithAlpha(color, 0x40);
    }
}
