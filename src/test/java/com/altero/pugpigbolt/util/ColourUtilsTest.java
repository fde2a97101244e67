/*
 * Checks that ColourUtils reads a style colour from a JSONObject by key, returns NO_COLOUR for
 * absent or unparsable values, parses eight-digit hex with alpha last, and judges lightness. The
 * Robolectric runner provides the Android-side org.json implementation.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colours as style strings and theme files write them. */
@RunWith(RobolectricTestRunner.class)
public class ColourUtilsTest {

    @Test
    public void storyStyleKeysMatchWithoutCaseOrSpaces() throws Exception {
        // Story.HeaderStyle splits " tintColor: #fff" on ':' and keeps the key untrimmed.
        JSONObject style = new JSONObject().put(" tintColor", " #fff").put(" backgroundColor", " #0e6092");
        // The stored key " tintColor" still matches "tintcolor", and the short value " #fff"
        // becomes opaque white.
        assertEquals(0xFFFFFFFF, ColourUtils.loadColour(style, "tintcolor"));
        assertEquals(0xFF0E6092, ColourUtils.loadColour(style, "backgroundcolor"));
    }

    @Test
    public void absentOrBadColourGivesTheSentinel() throws Exception {
        JSONObject style = new JSONObject().put("tintcolor", "blue");
        // A colour name is not accepted, so the present but unparsable value gives the same
        // sentinel as a missing key.
        assertEquals(ColourUtils.NO_COLOUR, ColourUtils.loadColour(style, "tintcolor"));
        assertEquals(ColourUtils.NO_COLOUR, ColourUtils.loadColour(style, "backgroundcolor"));
    }

    @Test
    public void alphaComesLastInWebOrder() {
        // For #RRGGBBAA the trailing 40 moves into the top byte, so the result is 0x400E6092.
        assertEquals(0x400E6092, ColourUtils.parseColour("#0E609240"));
        // Five hex digits fit neither the short nor the long form, so the call throws.
        assertThrows(IllegalArgumentException.class, () -> ColourUtils.parseColour("#12345"));
    }

    @Test
    public void lightnessPicksTheContrastingShade() {
        assertTrue(ColourUtils.isLightColor(0xFFFFFFFF));
        assertFalse(ColourUtils.isLightColor(0xFF0E6092));
    }
}
