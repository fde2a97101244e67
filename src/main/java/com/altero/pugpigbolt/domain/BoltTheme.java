/*
 * Loads one theme file of the active bundle (theme.json, or darkTheme.json for dark mode) into
 * fixed values: colours, typefaces, text sizes, font styles, images and a few switches. Every
 * screen reads its look from here, either in code or through the data-binding layouts, whose only
 * variable is a BoltTheme.
 *
 * theme.json is one flat object. Value forms, by kind of key:
 * - colours: "#RGB", "#RRGGBB" or "#RRGGBBAA" (web order, alpha last). Every colour key is
 *   required, so a theme that lacks one is malformed.
 * - fonts (keys ending in "font"/"Font"): a font file in the bundle ("fonts/Serif-Bold.ttf") or a
 *   system family name ("sans-serif-medium"); empty means the system default.
 * - text sizes (keys ending in "fontsize"): a number in sp, kept here in pixels.
 * - font styles (keys ending in "fontstyle"): {"size": sp, "transform":
 *   "none|uppercase|lowercase|capitalize", "letter_spacing": em, "underline": bool}, every field
 *   optional.
 * - images (keys ending in "image", "icon", "iconImage"): an image file in the bundle
 *   ("images/play.png") or the name of a drawable resource of the app; empty means none.
 * - menu_iconImages, selected_menu_iconImages: {"<tab name>": image}; tab_toolbar_titleModes:
 *   {"<tab name>": "text|image"}.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.ColourUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Built once per theme file. Every public field is final and set by the constructor, so the loaded
 * values never change. Two caches, fonts by key and icons by name, keep filling after construction
 * through fontByName and getIcon, and the validate flag still applies to those later lookups.
 */
public class BoltTheme {

    /** How a toolbar shows its title: the screen title as text, or the theme's toolbar image. */
    public enum ToolbarTitleMode {
        /**
         * Matched against the theme's text with Enum.valueOf, which is case-sensitive: "image"
         * parses, "Image" throws.
         */
        text, image
    }

    /** Whether an optional content toolbar button is offered at all. */
    public enum ContentButtonVisibility {
        /**
         * Uses the same exact-case match as ToolbarTitleMode; an absent or empty value means
         * visible.
         */
        visible, hidden
    }

    /**
     * Text styling that is not a colour or a typeface: size, case transform, letter spacing and
     * underline. apply styles a view; transform rewrites text; applyToSpan styles part of a
     * spannable.
     */
    public static class FontStyle {
        /**
         * Read from the "transform" field by exact name, so "uppercase" works and "UPPERCASE"
         * throws.
         */
        public enum Transform { none, uppercase, lowercase, capitalize }

        /** Text size in sp; 0 means "use the caller's default size". */
        public final float size;
        /**
         * Never null: the constructor turns a null transform into none.
         */
        public final Transform transform;
        /** Letter spacing in em; 0 leaves the view's spacing. */
        public final float letterSpacing;
        /**
         * Only ever adds the underline flag to a view; a style without underline leaves one that
         * is already set.
         */
        public final boolean underline;

        public FontStyle(float size, Transform transform, float letterSpacing, boolean underline) {
            this.size = size;
            this.transform = transform != null ? transform : Transform.none;
            this.letterSpacing = letterSpacing;
            this.underline = underline;
        }

        /** A style that changes nothing beyond the caller's default size. */
        public static final FontStyle PLAIN = new FontStyle(0, Transform.none, 0, false);

        /**
         * Each missing field takes the PLAIN value: size 0, transform none, spacing 0, no
         * underline. For example {"size": 16, "transform": "uppercase"} gives 16 sp, upper case,
         * spacing untouched and no underline.
         */
        static FontStyle fromJson(JSONObject json) {
            if (json == null) return PLAIN;
            Transform transform;
            try {
                transform = Transform.valueOf(json.optString("transform", "none"));
            } catch (IllegalArgumentException e) {
                // Rethrown with the offending text so the error names the bad value.
                throw new IllegalArgumentException("Bad font style transform: " + json.optString("transform"));
            }
            // Size and spacing come in as doubles and are narrowed to float.
            return new FontStyle((float) json.optDouble("size", 0), transform,
                    (float) json.optDouble("letter_spacing", 0), json.optBoolean("underline", false));
        }

        /** Sets the size (the style's own, else defaultSizeSp), letter spacing and underline. */
        public void apply(TextView view, int defaultSizeSp) {
            if (view == null) return;
            // Sets sp, unlike the theme's fontsize fields, which hold pixels. A size of 0 or below
            // falls back: size 0 with a default of 16 gives 16 sp, size 20 gives 20 sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : defaultSizeSp);
            // TextView also takes spacing in em, so the theme's value is passed straight through.
            if (letterSpacing != 0) {
                view.setLetterSpacing(letterSpacing);
            }
            if (underline) {
                // ORs the flag into the existing ones so the view's other paint flags survive.
                view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        /** Rewrites the view's current text with this style's case transform. */
        public void transform(TextView view) {
            // Must run after the text is set, since it reads the current text; toString drops any
            // spans that text had.
            if (view == null || transform == Transform.none) return;
            CharSequence text = view.getText();
            if (text != null) {
                // A second call changes nothing, because each transform gives back the same text
                // when run on its own output.
                view.setText(transform(text.toString()));
            }
        }

        /**
         * Null in, null out. Upper and lower case follow the device locale, so in a Turkish locale
         * "i" uppercases to "İ".
         */
        public String transform(String text) {
            if (text == null) return null;
            switch (transform) {
                case uppercase: return text.toUpperCase(Locale.getDefault());
                case lowercase: return text.toLowerCase(Locale.getDefault());
                // Title-cases the first character of the text and every character after
                // whitespace, leaving the rest as they are: "hello  wORLD" becomes "Hello  WORLD",
                // and "well-known" becomes "Well-known".
                case capitalize: {
                    StringBuilder sb = new StringBuilder(text.length());
                    boolean start = true;
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        sb.append(start ? Character.toTitleCase(c) : c);
                        // Any whitespace character, not just a space, starts a new word, so tabs
                        // and newlines count too.
                        start = Character.isWhitespace(c);
                    }
                    return sb.toString();
                }
                default: return text;
            }
        }

        /**
         * Styles the range [start, end) of a spannable: the case transform replaces the text of
         * the range, the size (when set) and underline become spans.
         */
        public void applyToSpan(android.text.SpannableStringBuilder ssb, int start, int end) {
            // A null builder or an empty or reversed range does nothing.
            if (ssb == null || start >= end) return;
            if (transform != Transform.none) {
                String part = ssb.subSequence(start, end).toString();
                String transformed = transform(part);
                // The text is replaced only when its length is unchanged, so start and end still
                // cover the same text for the spans set below; "ß" uppercases to "SS" and is
                // therefore left as it was.
                if (transformed.length() == part.length()) {
                    ssb.replace(start, end, transformed);
                }
            }
            if (size > 0) {
                // The size is rounded to a whole number (15.6 becomes 16), and the true flag makes
                // the span read it as density-independent pixels.
                ssb.setSpan(new AbsoluteSizeSpan(Math.round(size), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underline) {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
                ssb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The parsed file, kept for keys read by name (fontByName). */
    public final JSONObject json;

    /**
     * Source of theme files, fonts and images; getIcon and fontByName also read from it after
     * construction.
     */
    private final BoltBundle bundle;
    /**
     * Turns each missing font or image into an IllegalArgumentException instead of a log line,
     * both while loading and in later getIcon and fontByName calls.
     */
    private final boolean validate;
    /**
     * The app context from App, used for resource lookups and display metrics for the whole life
     * of the theme.
     */
    private final Context context;
    /**
     * Keyed by theme key, not by font value, and holds null for fonts that are unset or missing,
     * so containsKey, not get, decides a hit.
     */
    private final Map<String, Typeface> fonts = new HashMap<>();
    /**
     * Keyed by image name. A null entry records a miss that was already logged, so it is not
     * logged again. Each entry is one Drawable instance shared by every caller.
     */
    private final Map<String, Drawable> icons = new HashMap<>();

    // Tabs and toolbars
    public final int timeline_backgroundColour;
    public final int timeline_tabbar_backgroundColour;
    public final int timeline_tabbar_tintColour;
    public final int timeline_tabbar_selectedTintColour;
    /**
     * Maps tab name to image name; the names are resolved later through getIcon. Unmodifiable, and
     * empty when the key is absent.
     */
    public final Map<String, String> menu_iconImages;
    public final Map<String, String> selected_menu_iconImages;
    /**
     * Tabs that are not listed have no entry, so get returns null for them.
     */
    public final Map<String, ToolbarTitleMode> tab_toolbar_titleModes;
    /**
     * Resolved while loading and read through getToolbarImage.
     */
    private final Drawable toolbar_image;

    // Content (article carousel)
    public final int content_toolbar_backgroundColour;
    public final int content_toolbar_tintColour;
    public final Typeface content_toolbar_titleFont;
    /**
     * Text unless the theme says "image"; any other value fails the load.
     */
    public final ToolbarTitleMode content_toolbar_logo_enabled;
    public final Drawable content_navigate_iconImage;
    public final Drawable content_save_iconImage;
    public final Drawable content_unsave_iconImage;
    public final Drawable content_share_iconImage;
    public final ContentButtonVisibility content_saveButton_visibility;
    public final ContentButtonVisibility content_shareButton_visibility;
    public final int content_pdf_selection_colour;
    public final int content_pdf_hint_colour;
    public final boolean content_pdf_thumbnail_minimises;
    public final FontStyle content_image_caption_viewmore_fontstyle;

    // Web tabs and search
    public final int custom_web_toolbar_backgroundColour;
    public final int custom_web_toolbar_tintColour;
    public final Typeface custom_web_toolbar_titleFont;
    public final int search_backgroundColour;
    public final int search_toolbar_backgroundColour;
    public final int search_toolbar_tintColour;
    public final Typeface search_toolbar_titleFont;

    // Settings and sign-in
    public final int settings_backgroundColour;
    public final int settings_toolbar_backgroundColour;
    public final int settings_toolbar_tintColour;
    public final Typeface settings_toolbar_titleFont;
    public final int sign_in_sign_in_button_background_colour;
    public final int sign_in_sign_in_button_text_colour;
    public final int analytics_consent_background_colour;
    public final int notification_icon_colour;

    // Paywall
    public final int paywall_backgroundColour;
    public final int paywall_textColour;
    public final int paywall_already_subscribed_linkColour;
    public final FontStyle paywall_already_subscribed_fontstyle;
    public final FontStyle paywall_already_subscribed_link_fontstyle;
    public final FontStyle paywall_subscribe_button_fontstyle;
    public final FontStyle paywall_purchase_button_fontstyle;
    public final FontStyle paywall_el_button_fontstyle;
    public final FontStyle paywall_extra_action_button_fontstyle;
    public final String paywall_subscribe_button_visibility;
    public final int paywall_banner_backgroundColour;
    public final int paywall_banner_textColour;
    public final FontStyle paywall_banner_cta_fontstyle;

    // Navigator (scrubber)
    public final int navigator_background_colour;
    public final int navigator_selected_tint_colour;
    public final Drawable navigator_placeholder_image;
    public final Typeface navigator_title_font;
    public final int navigator_title_text_colour;
    public final FontStyle navigator_title_fontstyle;
    public final boolean navigator_sections_visible;
    public final Typeface navigator_section_font;
    public final FontStyle navigator_section_fontstyle;
    public final int navigator_section_line_colour;
    public final int navigator_section_text_colour;
    public final boolean navigator_sectionpicker_visible;
    public final Typeface navigator_sectionpicker_font;
    public final FontStyle navigator_sectionpicker_fontstyle;
    /**
     * A bare number from the file, not converted to pixels here.
     */
    public final float navigator_sectionpicker_corner_radius;
    public final int navigator_sectionpicker_section_background_colour;
    public final int navigator_sectionpicker_section_text_colour;
    public final int navigator_sectionpicker_section_border_colour;
    public final int navigator_sectionpicker_selected_section_background_colour;
    public final int navigator_sectionpicker_selected_section_text_colour;
    public final int navigator_sectionpicker_selected_section_border_colour;

    // Startup interstitial
    public final String startup_interstitial_google_adunit;
    public final int startup_interstitial_frequency;

    // Audio player
    public final int audioplayer_backgroundcolor;
    public final int audioplayer_toolbar_backgroundColour;
    public final int audioplayer_toolbar_titleColour;
    public final int audioplayer_toolbar_tintColour;
    public final int audioplayer_control_backgroundcolor;
    public final int audioplayer_control_playbutton_tintcolor;
    public final int audioplayer_control_pausebutton_tintcolor;
    public final FontStyle audioplayer_headerview_nowplaying_title_fontstyle;
    /**
     * Already in pixels, converted with the display metrics at load time, so the now-playing
     * binding can set it as a pixel size.
     */
    public final float audioplayer_headerview_nowplaying_track_title_fontsize;
    public final float audioplayer_headerview_nowplaying_track_subtitle_fontsize;
    public final int audioplayer_headerview_nowplaying_track_title_textcolor;
    public final int audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    public final int audioplayer_headerview_separatorcolor;
    public final int audioplayer_headerview_controls_clearallbutton_textcolor;
    public final Typeface audioplayer_headerview_controls_clearallbutton_font;
    public final float audioplayer_headerview_controls_clearallbutton_fontsize;
    public final int audioplayer_actions_backgroundcolor;
    public final int audioplayer_actions_header_title_textcolor;
    public final int audioplayer_actions_button_textcolor;
    public final Drawable audioplayer_actions_header_icon;
    public final int audioplayer_tracklist_header_backgroundcolor;
    public final int audioplayer_tracklist_header_title_textcolor;
    public final Typeface audioplayer_tracklist_header_title_font;
    public final FontStyle audioplayer_tracklist_header_title_fontstyle;
    public final int audioplayer_tracklist_header_subtitle_textcolor;
    public final Typeface audioplayer_tracklist_header_subtitle_font;
    public final float audioplayer_tracklist_header_subtitle_fontsize;
    public final int audioplayer_tracklist_header_downloadbutton_tintcolor;
    public final int audioplayer_tracklist_header_downloadbutton_ontintcolor;
    public final Drawable audioplayer_tracklist_header_downloadbutton_image;
    public final Drawable audioplayer_tracklist_header_downloadbutton_onimage;
    public final int audioplayer_tracklist_cell_backgroundcolor;
    public final int audioplayer_tracklist_cell_title_textcolor;
    public final int audioplayer_tracklist_cell_subtitle_textcolor;
    public final int audioplayer_tracklist_cell_downloadbutton_tintcolor;
    public final int audioplayer_tracklist_cell_dragbutton_tintcolor;
    public final Drawable audioplayer_tracklist_cell_default_image;
    public final int audioplayer_tracklist_notracks_title_textcolor;
    public final int audioplayer_tracklist_notracks_title_linkcolor;

    // Live audio player
    public final int live_audioplayer_backgroundcolor;
    public final int live_audioplayer_toolbar_backgroundColour;
    public final int live_audioplayer_toolbar_titleColour;
    public final Typeface live_audioplayer_toolbar_titlefont;
    public final int live_audioplayer_control_backgroundcolor;
    public final int live_audioplayer_control_playbutton_tintcolor;
    public final Drawable live_audioplayer_control_playbutton_image;
    public final Drawable live_audioplayer_control_stopbutton_image;
    public final Drawable live_audioplayer_headerview_nowplaying_default_image;
    public final Typeface live_audioplayer_headerview_nowplaying_title_font;
    public final int live_audioplayer_headerview_nowplaying_title_textcolor;
    public final Typeface live_audioplayer_headerview_nowplaying_track_title_font;
    public final int live_audioplayer_headerview_nowplaying_track_title_textcolor;
    public final Typeface live_audioplayer_headerview_nowplaying_track_subtitle_font;
    public final int live_audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    public final Typeface live_audioplayer_nowplaying_live_icon_font;
    public final int live_audioplayer_nowplaying_live_icon_textcolor;
    public final int live_audioplayer_nowplaying_live_icon_backgroundcolor;
    public final int live_audioplayer_nowplaying_live_icon_highlightcolor;

    // Mini player
    public final int miniplayer_background_colour;
    public final int miniplayer_title_colour;
    public final int miniplayer_progress_colour;
    public final int miniplayer_iconColor;
    public final Drawable miniplayer_default_image;
    public final Drawable miniplayer_play_icon;
    public final Drawable miniplayer_pause_icon;
    public final Drawable live_miniplayer_play_icon;
    public final Drawable live_miniplayer_stop_icon;
    public final Drawable miniplayer_dismiss_icon;
    public final int miniplayer_dismiss_icon_tint_colour;
    public final int miniplayer_dismiss_background_colour;

    /**
     * Loads without validation: missing fonts and images are logged and left null, but a missing
     * colour or a bad value still throws.
     */
    public BoltTheme(BoltBundle bundle, BoltConfig config, String name) {
        this(bundle, config, name, false);
    }

    /**
     * Reads the named theme file from the bundle. A file that is missing or not a JSON object, a
     * missing or unreadable colour, or a bad enum value throws IllegalArgumentException. With
     * validate set, every named font and image must also be found in the bundle or the app, and
     * every shown tab of the config must have a menu icon; without it such a miss is logged and
     * the value left empty, so a live theme never fails over one missing picture.
     */
    public BoltTheme(BoltBundle bundle, BoltConfig config, String name, boolean validate) {
        this.bundle = bundle;
        this.validate = validate;
        // Taken from App, so the app context must be available before any theme is built; later
        // lookups reuse it.
        this.context = App.getContext();

        String contents = bundle.getFileAsString(name);
        // Null and empty contents count the same, so an empty file reads as missing.
        if (TextUtils.isEmpty(contents)) {
            throw new IllegalArgumentException("Missing theme file " + name);
        }
        try {
            // A top-level array, or any text that is not a single JSON object, lands in the catch
            // below.
            json = new JSONObject(contents);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed theme file " + name + ": " + e.getMessage());
        }

        // Keys are read in this order and the first failure aborts the load, so only the first bad
        // key of a file is reported.
        timeline_backgroundColour = colour("timeline_backgroundColour");
        timeline_tabbar_backgroundColour = colour("timeline_tabbar_backgroundColour");
        timeline_tabbar_tintColour = colour("timeline_tabbar_tintColour");
        timeline_tabbar_selectedTintColour = colour("timeline_tabbar_selectedTintColour");
        // Only names are stored here; no icon is loaded for them until the check at the end or a
        // getIcon call.
        menu_iconImages = stringMap("menu_iconImages");
        selected_menu_iconImages = stringMap("selected_menu_iconImages");
        tab_toolbar_titleModes = titleModeMap("tab_toolbar_titleModes");
        // Images resolve at once: in validate mode an unknown name throws here, otherwise it is
        // logged and the field is null.
        toolbar_image = image("toolbar_image");

        content_toolbar_backgroundColour = colour("content_toolbar_backgroundColour");
        content_toolbar_tintColour = colour("content_toolbar_tintColour");
        // font also stores the typeface in the fonts cache under this key, so fontByName with the
        // same key returns this instance without loading it again.
        content_toolbar_titleFont = font("content_toolbar_titleFont");
        // An absent or empty value gives text; a value outside the enum, such as "logo", fails the
        // load.
        content_toolbar_logo_enabled = enumValue(ToolbarTitleMode.class, "content_toolbar_logo_enabled", ToolbarTitleMode.text);
        content_navigate_iconImage = image("content_navigate_iconImage");
        content_save_iconImage = image("content_save_iconImage");
        content_unsave_iconImage = image("content_unsave_iconImage");
        content_share_iconImage = image("content_share_iconImage");
        content_saveButton_visibility = enumValue(ContentButtonVisibility.class, "content_saveButton_visibility", ContentButtonVisibility.visible);
        content_shareButton_visibility = enumValue(ContentButtonVisibility.class, "content_shareButton_visibility", ContentButtonVisibility.visible);
        content_pdf_selection_colour = colour("content_pdf_selection_colour");
        content_pdf_hint_colour = colour("content_pdf_hint_colour");
        // Absent means false here, while the two navigator switches below default to true.
        content_pdf_thumbnail_minimises = json.optBoolean("content_pdf_thumbnail_minimises", false);
        // An absent key gives FontStyle.PLAIN, never null, so callers can apply it without a null
        // check.
        content_image_caption_viewmore_fontstyle = fontStyle("content_image_caption_viewmore_fontstyle");

        custom_web_toolbar_backgroundColour = colour("custom_web_toolbar_backgroundColour");
        custom_web_toolbar_tintColour = colour("custom_web_toolbar_tintColour");
        custom_web_toolbar_titleFont = font("custom_web_toolbar_titleFont");
        search_backgroundColour = colour("search_backgroundColour");
        search_toolbar_backgroundColour = colour("search_toolbar_backgroundColour");
        search_toolbar_tintColour = colour("search_toolbar_tintColour");
        search_toolbar_titleFont = font("search_toolbar_titleFont");

        settings_backgroundColour = colour("settings_backgroundColour");
        settings_toolbar_backgroundColour = colour("settings_toolbar_backgroundColour");
        settings_toolbar_tintColour = colour("settings_toolbar_tintColour");
        settings_toolbar_titleFont = font("settings_toolbar_titleFont");
        sign_in_sign_in_button_background_colour = colour("sign_in_sign_in_button_background_colour");
        sign_in_sign_in_button_text_colour = colour("sign_in_sign_in_button_text_colour");
        analytics_consent_background_colour = colour("analytics_consent_background_colour");
        notification_icon_colour = colour("notification_icon_colour");

        paywall_backgroundColour = colour("paywall_backgroundColour");
        paywall_textColour = colour("paywall_textColour");
        paywall_already_subscribed_linkColour = colour("paywall_already_subscribed_linkColour");
        paywall_already_subscribed_fontstyle = fontStyle("paywall_already_subscribed_fontstyle");
        paywall_already_subscribed_link_fontstyle = fontStyle("paywall_already_subscribed_link_fontstyle");
        paywall_subscribe_button_fontstyle = fontStyle("paywall_subscribe_button_fontstyle");
        paywall_purchase_button_fontstyle = fontStyle("paywall_purchase_button_fontstyle");
        paywall_el_button_fontstyle = fontStyle("paywall_el_button_fontstyle");
        paywall_extra_action_button_fontstyle = fontStyle("paywall_extra_action_button_fontstyle");
        // Kept as text: PaywallFragment resolves it, treating an unknown value as "normal".
        paywall_subscribe_button_visibility = json.optString("paywall_subscribe_button_visibility", "normal");
        paywall_banner_backgroundColour = colour("paywall_banner_backgroundColour");
        paywall_banner_textColour = colour("paywall_banner_textColour");
        paywall_banner_cta_fontstyle = fontStyle("paywall_banner_cta_fontstyle");

        navigator_background_colour = colour("navigator_background_colour");
        navigator_selected_tint_colour = colour("navigator_selected_tint_colour");
        navigator_placeholder_image = image("navigator_placeholder_image");
        navigator_title_font = font("navigator_title_font");
        navigator_title_text_colour = colour("navigator_title_text_colour");
        navigator_title_fontstyle = fontStyle("navigator_title_fontstyle");
        // Absent means true.
        navigator_sections_visible = json.optBoolean("navigator_sections_visible", true);
        navigator_section_font = font("navigator_section_font");
        navigator_section_fontstyle = fontStyle("navigator_section_fontstyle");
        navigator_section_line_colour = colour("navigator_section_line_colour");
        navigator_section_text_colour = colour("navigator_section_text_colour");
        navigator_sectionpicker_visible = json.optBoolean("navigator_sectionpicker_visible", true);
        navigator_sectionpicker_font = font("navigator_sectionpicker_font");
        navigator_sectionpicker_fontstyle = fontStyle("navigator_sectionpicker_fontstyle");
        // Read as a bare number with no unit conversion, unlike the fontsize keys; absent gives 0.
        navigator_sectionpicker_corner_radius = (float) json.optDouble("navigator_sectionpicker_corner_radius", 0);
        navigator_sectionpicker_section_background_colour = colour("navigator_sectionpicker_section_background_colour");
        navigator_sectionpicker_section_text_colour = colour("navigator_sectionpicker_section_text_colour");
        navigator_sectionpicker_section_border_colour = colour("navigator_sectionpicker_section_border_colour");
        navigator_sectionpicker_selected_section_background_colour = colour("navigator_sectionpicker_selected_section_background_colour");
        navigator_sectionpicker_selected_section_text_colour = colour("navigator_sectionpicker_selected_section_text_colour");
        navigator_sectionpicker_selected_section_border_colour = colour("navigator_sectionpicker_selected_section_border_colour");

        // Absent gives the empty string, not null.
        startup_interstitial_google_adunit = json.optString("startup_interstitial_google_adunit", "");
        // Absent gives 0; a fractional number is truncated, so 2.7 reads as 2.
        startup_interstitial_frequency = json.optInt("startup_interstitial_frequency", 0);

        audioplayer_backgroundcolor = colour("audioplayer_backgroundcolor");
        audioplayer_toolbar_backgroundColour = colour("audioplayer_toolbar_backgroundColour");
        audioplayer_toolbar_titleColour = colour("audioplayer_toolbar_titleColour");
        audioplayer_toolbar_tintColour = colour("audioplayer_toolbar_tintColour");
        audioplayer_control_backgroundcolor = colour("audioplayer_control_backgroundcolor");
        audioplayer_control_playbutton_tintcolor = colour("audioplayer_control_playbutton_tintcolor");
        audioplayer_control_pausebutton_tintcolor = colour("audioplayer_control_pausebutton_tintcolor");
        audioplayer_headerview_nowplaying_title_fontstyle = fontStyle("audioplayer_headerview_nowplaying_title_fontstyle");
        // Defaults to 18 sp when absent and is stored in pixels: at a scaled density of 3 that is
        // 54 px.
        audioplayer_headerview_nowplaying_track_title_fontsize = fontSize("audioplayer_headerview_nowplaying_track_title_fontsize", 18);
        audioplayer_headerview_nowplaying_track_subtitle_fontsize = fontSize("audioplayer_headerview_nowplaying_track_subtitle_fontsize", 14);
        audioplayer_headerview_nowplaying_track_title_textcolor = colour("audioplayer_headerview_nowplaying_track_title_textcolor");
        audioplayer_headerview_nowplaying_track_subtitle_textcolor = colour("audioplayer_headerview_nowplaying_track_subtitle_textcolor");
        audioplayer_headerview_separatorcolor = colour("audioplayer_headerview_separatorcolor");
        audioplayer_headerview_controls_clearallbutton_textcolor = colour("audioplayer_headerview_controls_clearallbutton_textcolor");
        audioplayer_headerview_controls_clearallbutton_font = font("audioplayer_headerview_controls_clearallbutton_font");
        // Defaults to 14 sp and is stored in pixels like the sizes above.
        audioplayer_headerview_controls_clearallbutton_fontsize = fontSize("audioplayer_headerview_controls_clearallbutton_fontsize", 14);
        audioplayer_actions_backgroundcolor = colour("audioplayer_actions_backgroundcolor");
        audioplayer_actions_header_title_textcolor = colour("audioplayer_actions_header_title_textcolor");
        audioplayer_actions_button_textcolor = colour("audioplayer_actions_button_textcolor");
        audioplayer_actions_header_icon = image("audioplayer_actions_header_icon");
        audioplayer_tracklist_header_backgroundcolor = colour("audioplayer_tracklist_header_backgroundcolor");
        audioplayer_tracklist_header_title_textcolor = colour("audioplayer_tracklist_header_title_textcolor");
        audioplayer_tracklist_header_title_font = font("audioplayer_tracklist_header_title_font");
        audioplayer_tracklist_header_title_fontstyle = fontStyle("audioplayer_tracklist_header_title_fontstyle");
        audioplayer_tracklist_header_subtitle_textcolor = colour("audioplayer_tracklist_header_subtitle_textcolor");
        audioplayer_tracklist_header_subtitle_font = font("audioplayer_tracklist_header_subtitle_font");
        // Defaults to 12 sp and is stored in pixels.
        audioplayer_tracklist_header_subtitle_fontsize = fontSize("audioplayer_tracklist_header_subtitle_fontsize", 12);
        audioplayer_tracklist_header_downloadbutton_tintcolor = colour("audioplayer_tracklist_header_downloadbutton_tintcolor");
        audioplayer_tracklist_header_downloadbutton_ontintcolor = colour("audioplayer_tracklist_header_downloadbutton_ontintcolor");
        audioplayer_tracklist_header_downloadbutton_image = image("audioplayer_tracklist_header_downloadbutton_image");
        audioplayer_tracklist_header_downloadbutton_onimage = image("audioplayer_tracklist_header_downloadbutton_onimage");
        audioplayer_tracklist_cell_backgroundcolor = colour("audioplayer_tracklist_cell_backgroundcolor");
        audioplayer_tracklist_cell_title_textcolor = colour("audioplayer_tracklist_cell_title_textcolor");
        audioplayer_tracklist_cell_subtitle_textcolor = colour("audioplayer_tracklist_cell_subtitle_textcolor");
        audioplayer_tracklist_cell_downloadbutton_tintcolor = colour("audioplayer_tracklist_cell_downloadbutton_tintcolor");
        audioplayer_tracklist_cell_dragbutton_tintcolor = colour("audioplayer_tracklist_cell_dragbutton_tintcolor");
        audioplayer_tracklist_cell_default_image = image("audioplayer_tracklist_cell_default_image");
        audioplayer_tracklist_notracks_title_textcolor = colour("audioplayer_tracklist_notracks_title_textcolor");
        audioplayer_tracklist_notracks_title_linkcolor = colour("audioplayer_tracklist_notracks_title_linkcolor");

        live_audioplayer_backgroundcolor = colour("live_audioplayer_backgroundcolor");
        live_audioplayer_toolbar_backgroundColour = colour("live_audioplayer_toolbar_backgroundColour");
        live_audioplayer_toolbar_titleColour = colour("live_audioplayer_toolbar_titleColour");
        live_audioplayer_toolbar_titlefont = font("live_audioplayer_toolbar_titlefont");
        live_audioplayer_control_backgroundcolor = colour("live_audioplayer_control_backgroundcolor");
        live_audioplayer_control_playbutton_tintcolor = colour("live_audioplayer_control_playbutton_tintcolor");
        live_audioplayer_control_playbutton_image = image("live_audioplayer_control_playbutton_image");
        live_audioplayer_control_stopbutton_image = image("live_audioplayer_control_stopbutton_image");
        live_audioplayer_headerview_nowplaying_default_image = image("live_audioplayer_headerview_nowplaying_default_image");
        live_audioplayer_headerview_nowplaying_title_font = font("live_audioplayer_headerview_nowplaying_title_font");
        live_audioplayer_headerview_nowplaying_title_textcolor = colour("live_audioplayer_headerview_nowplaying_title_textcolor");
        live_audioplayer_headerview_nowplaying_track_title_font = font("live_audioplayer_headerview_nowplaying_track_title_font");
        live_audioplayer_headerview_nowplaying_track_title_textcolor = colour("live_audioplayer_headerview_nowplaying_track_title_textcolor");
        live_audioplayer_headerview_nowplaying_track_subtitle_font = font("live_audioplayer_headerview_nowplaying_track_subtitle_font");
        live_audioplayer_headerview_nowplaying_track_subtitle_textcolor = colour("live_audioplayer_headerview_nowplaying_track_subtitle_textcolor");
        live_audioplayer_nowplaying_live_icon_font = font("live_audioplayer_nowplaying_live_icon_font");
        live_audioplayer_nowplaying_live_icon_textcolor = colour("live_audioplayer_nowplaying_live_icon_textcolor");
        live_audioplayer_nowplaying_live_icon_backgroundcolor = colour("live_audioplayer_nowplaying_live_icon_backgroundcolor");
        live_audioplayer_nowplaying_live_icon_highlightcolor = colour("live_audioplayer_nowplaying_live_icon_highlightcolor");

        miniplayer_background_colour = colour("miniplayer_background_colour");
        miniplayer_title_colour = colour("miniplayer_title_colour");
        miniplayer_progress_colour = colour("miniplayer_progress_colour");
        miniplayer_iconColor = colour("miniplayer_iconColor");
        miniplayer_default_image = image("miniplayer_default_image");
        miniplayer_play_icon = image("miniplayer_play_icon");
        miniplayer_pause_icon = image("miniplayer_pause_icon");
        live_miniplayer_play_icon = image("live_miniplayer_play_icon");
        live_miniplayer_stop_icon = image("live_miniplayer_stop_icon");
        miniplayer_dismiss_icon = image("miniplayer_dismiss_icon");
        miniplayer_dismiss_icon_tint_colour = colour("miniplayer_dismiss_icon_tint_colour");
        miniplayer_dismiss_background_colour = colour("miniplayer_dismiss_background_colour");

        // Every tab the tab bar shows needs an icon; checked only when validating a bundle.
        if (validate && config != null) {
            // Only tabs from the config are checked, and only when validating; a theme built with
            // a null config skips the check.
            for (BoltConfig.CustomTab tab : config.tabs) {
                // Hidden tabs are skipped. A name that is set but not found already throws inside
                // getIcon with a "Missing theme image" message, so this message appears only when
                // a shown tab has no entry or an empty name.
                if (!tab.hidden && getIcon(menu_iconImages.get(tab.name)) == null) {
                    throw new IllegalArgumentException("Missing menu icon for tab " + tab.name);
                }
            }
        }
    }

    //
    // Reading values
    //

    private int colour(String key) {
        // A required colour: an absent key and text that ColourUtils.parseColour rejects both
        // throw, so a loaded theme has every colour field set.
        String value = json.optString(key, null);
        if (value == null) {
            throw new IllegalArgumentException("Missing theme colour " + key);
        }
        try {
            return ColourUtils.parseColour(value);
        } catch (IllegalArgumentException e) {
            // Rethrown so the message names the key and the raw text.
            throw new IllegalArgumentException("Bad theme colour " + key + ": " + value);
        }
    }

    /** A text size given in sp, returned in pixels for TypedValue.COMPLEX_UNIT_PX callers. */
    private float fontSize(String key, float defaultSp) {
        // An absent key takes defaultSp. The value is then multiplied by the scaled density, so 14
        // sp at a scaled density of 2.5 gives 35 px. The size is fixed at load, so a later
        // font-scale change takes effect only in a new theme.
        float sp = (float) json.optDouble(key, defaultSp);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private FontStyle fontStyle(String key) {
        Object value = json.opt(key);
        // A JSON null counts as absent and gives PLAIN; any other value that is not an object,
        // such as a bare 14, fails the load.
        if (value == null || value == JSONObject.NULL) return FontStyle.PLAIN;
        if (!(value instanceof JSONObject)) {
            throw new IllegalArgumentException("Bad theme font style " + key);
        }
        return FontStyle.fromJson((JSONObject) value);
    }

    /**
     * Shared by every enum key: an absent or empty value gives defaultValue, an exact constant
     * name gives that constant, and anything else throws with the key and value.
     */
    private <E extends Enum<E>> E enumValue(Class<E> type, String key, E defaultValue) {
        String value = json.optString(key, "");
        if (TextUtils.isEmpty(value)) return defaultValue;
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Bad theme value " + key + ": " + value);
        }
    }

    private Map<String, String> stringMap(String key) {
        JSONObject object = json.optJSONObject(key);
        // An absent key, or a value that is not an object, gives an empty unmodifiable map.
        if (object == null) return Collections.emptyMap();
        Map<String, String> map = new LinkedHashMap<>();
        // Keeps the order that keys() yields; a value that is not a string is stored as its text.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            map.put(name, object.optString(name));
        }
        // Wrapped so no caller can change the theme's maps.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Built on stringMap, so an absent key gives an empty map; one bad mode fails the whole theme
     * and names the tab.
     */
    private Map<String, ToolbarTitleMode> titleModeMap(String key) {
        // A HashMap, so the order of tabs in the file is not kept.
        Map<String, ToolbarTitleMode> map = new HashMap<>();
        for (Map.Entry<String, String> entry : stringMap(key).entrySet()) {
            try {
                map.put(entry.getKey(), ToolbarTitleMode.valueOf(entry.getValue()));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Bad toolbar title mode for tab " + entry.getKey() + ": " + entry.getValue());
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Reads and caches one font key at load; the null of an unset or missing font is cached as
     * well.
     */
    private Typeface font(String key) {
        Typeface typeface = loadFont(json.optString(key, ""));
        fonts.put(key, typeface);
        return typeface;
    }

    /**
     * A font file of the bundle if there is one by that path, otherwise a system family name.
     * Returns null for an empty value.
     */
    private Typeface loadFont(String value) {
        if (TextUtils.isEmpty(value)) return null;
        // A bundle file wins over a system family with the same text.
        if (bundle.fileExists(value)) {
            Typeface typeface = bundle.createTypeface(value);
            // If the bundle cannot build a typeface from the file, the text falls through to
            // Typeface.create as if it were a family name.
            if (typeface != null) return typeface;
        } else if (value.contains("/") || value.contains(".")) {
            // Looks like a file path but is not in the bundle.
            missing("font", value);
            // Reached only when not validating, since missing throws otherwise.
            // "fonts/Serif-Bold.ttf" absent from the bundle ends here, while "sans-serif-medium",
            // with no slash or dot, goes on to Typeface.create.
            return null;
        }
        // A system family lookup in the normal style; a family name containing a dot would have
        // been taken for a path above.
        return Typeface.create(value, Typeface.NORMAL);
    }

    /**
     * An absent or empty key gives null without logging; any other name goes through getIcon and
     * its cache.
     */
    private Drawable image(String key) {
        return getIcon(json.optString(key, ""));
    }

    /**
     * Throws when validating; otherwise logs a warning and returns, leaving the caller to use
     * null.
     */
    private void missing(String what, String value) {
        if (validate) {
            throw new IllegalArgumentException("Missing theme " + what + " " + value);
        }
        App.getLog().w("Theme %s not found: %s", what, value);
    }

    //
    // Public lookups
    //

    /**
     * An image named by the theme: a file of the bundle, or a drawable resource of the app with
     * that name. Returns null for a null or empty name, or one found in neither place. Results are
     * cached per name.
     */
    @Nullable
    public Drawable getIcon(@Nullable String name) {
        // Nothing is cached or logged for an empty name.
        if (TextUtils.isEmpty(name)) return null;
        // Uses containsKey, not get, so a cached null also counts as a hit.
        if (icons.containsKey(name)) return icons.get(name);

        Drawable drawable = null;
        // A bundle file is preferred over an app drawable of the same name.
        if (bundle.fileExists(name)) {
            drawable = bundle.getImageDrawable(name);
        } else {
            // getIdentifier matches bare resource names such as "ic_play"; a name with a path or
            // extension gives 0, which means no such drawable.
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                // AppCompatResources also inflates vector drawables.
                drawable = AppCompatResources.getDrawable(context, id);
            }
        }
        if (drawable == null) {
            // In validate mode this throws before the put below, so nothing is cached and every
            // later call with this name throws again.
            missing("image", name);
        }
        // Misses are cached as null too. Every caller gets the same instance, so tinting should go
        // through getTintedDrawable, which works on a copy when the drawable has a constant state.
        icons.put(name, drawable);
        return drawable;
    }

    /** The logo shown in place of a toolbar title (ToolbarTitleMode.image), or null. */
    @Nullable
    public Drawable getToolbarImage() {
        // The shared cached instance; tint a copy through getTintedDrawable.
        return toolbar_image;
    }

    /**
     * The typeface of a theme font key, e.g. "search_toolbar_titleFont". Keys this class already
     * read come from the cache; any other key is read from the file. Null when unset.
     */
    @Nullable
    public Typeface fontByName(@Nullable String key) {
        if (TextUtils.isEmpty(key)) return null;
        // Keys read at load come back from the cache, nulls included.
        if (fonts.containsKey(key)) return fonts.get(key);
        // Any key of the file works, not only those read at load; the value goes through loadFont,
        // so in validate mode a missing font file throws here.
        Typeface typeface = loadFont(json.optString(key, ""));
        fonts.put(key, typeface);
        return typeface;
    }

    /** A tinted copy of the drawable; the original is left as it is. Null in, null out. */
    @Nullable
    public static Drawable getTintedDrawable(@Nullable Drawable drawable, int colour) {
        if (drawable == null) return null;
        // newDrawable gives a separate instance and mutate gives it its own state, so the tint
        // does not reach other drawables built from the same source. Without a constant state, the
        // drawable itself is mutated and tinted.
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate()
                : drawable.mutate();
        // wrap gives a drawable that DrawableCompat.setTint can tint.
        Drawable wrapped = DrawableCompat.wrap(copy);
        DrawableCompat.setTint(wrapped, colour);
        return wrapped;
    }

    /**
     * As getTintedDrawable(drawable, colour). With toolbarSize set, the result is drawn 24dp high
     * (width kept in proportion), so bundle images of any pixel size fit a toolbar or menu.
     */
    @Nullable
    public static Drawable getTintedDrawable(@Nullable Drawable drawable, int colour, boolean toolbarSize) {
        Drawable tinted = getTintedDrawable(drawable, colour);
        if (tinted == null || !toolbarSize) return tinted;
        // 24 dp in pixels: 48 px at a density of 2.
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                App.getContext().getResources().getDisplayMetrics()));
        int intrinsicWidth = tinted.getIntrinsicWidth();
        int intrinsicHeight = tinted.getIntrinsicHeight();
        // The width follows the aspect ratio: a 100 by 50 image drawn 48 px high becomes 96 px
        // wide. A drawable with no intrinsic size reports -1 and is drawn square.
        int width = intrinsicWidth > 0 && intrinsicHeight > 0 ? Math.round(height * (intrinsicWidth / (float) intrinsicHeight)) : height;
        // A one-layer LayerDrawable, because setLayerSize fixes the layer's size regardless of the
        // drawable's own size.
        LayerDrawable sized = new LayerDrawable(new Drawable[] { tinted });
        sized.setLayerSize(0, width, height);
        return sized;
    }

    /** The app's drawable resource, tinted; see getTintedDrawable(Drawable, int, boolean). */
    @Nullable
    public static Drawable getTintedDrawable(@DrawableRes int resId, int colour, boolean toolbarSize) {
        // AppCompatResources also handles vector resources.
        return getTintedDrawable(AppCompatResources.getDrawable(App.getContext(), resId), colour, toolbarSize);
    }

    /** The text drawn in the given typeface; the plain text when the typeface is null. */
    @NonNull
    public static CharSequence styledStringWithFont(@NonNull String text, @Nullable Typeface typeface) {
        // A null typeface returns the String itself, so callers get a CharSequence either way.
        if (typeface == null) return text;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** android.text.style.TypefaceSpan takes a Typeface only from API 28; minSdk is 24. */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Drawing uses this typeface.
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint paint) {
            // Measuring uses it too, so layout widths match what is drawn; a span that set only
            // the draw state would be measured in the view's own font.
            paint.setTypeface(typeface);
        }
    }

    //
    // Bean getters: data binding and Java callers read the values through these.
    //

    public int getTimeline_backgroundColour() { return timeline_backgroundColour; }
    public int getTimeline_tabbar_backgroundColour() { return timeline_tabbar_backgroundColour; }
    public int getTimeline_tabbar_tintColour() { return timeline_tabbar_tintColour; }
    public int getTimeline_tabbar_selectedTintColour() { return timeline_tabbar_selectedTintColour; }
    /**
     * Returns the unmodifiable map itself; an absent key gives an empty map, never null.
     */
    public Map<String, String> getMenu_iconImages() { return menu_iconImages; }
    public Map<String, String> getSelected_menu_iconImages() { return selected_menu_iconImages; }
    /**
     * Tabs without an entry give null on get.
     */
    public Map<String, ToolbarTitleMode> getTab_toolbar_titleModes() { return tab_toolbar_titleModes; }

    public int getContent_toolbar_backgroundColour() { return content_toolbar_backgroundColour; }
    public int getContent_toolbar_tintColour() { return content_toolbar_tintColour; }
    /**
     * Null when the key is unset, or when the font file is missing outside validate mode.
     */
    public Typeface getContent_toolbar_titleFont() { return content_toolbar_titleFont; }
    public ToolbarTitleMode getContent_toolbar_logo_enabled() { return content_toolbar_logo_enabled; }
    /**
     * The image getters return the shared cached drawable, or null when the key is unset; tint a
     * copy through getTintedDrawable.
     */
    public Drawable getContent_navigate_iconImage() { return content_navigate_iconImage; }
    public Drawable getContent_save_iconImage() { return content_save_iconImage; }
    public Drawable getContent_unsave_iconImage() { return content_unsave_iconImage; }
    public Drawable getContent_share_iconImage() { return content_share_iconImage; }
    public ContentButtonVisibility getContent_saveButton_visibility() { return content_saveButton_visibility; }
    public ContentButtonVisibility getContent_shareButton_visibility() { return content_shareButton_visibility; }
    public int getContent_pdf_selection_colour() { return content_pdf_selection_colour; }
    public int getContent_pdf_hint_colour() { return content_pdf_hint_colour; }
    public boolean isContent_pdf_thumbnail_minimises() { return content_pdf_thumbnail_minimises; }
    /**
     * Never null: an absent style key gives FontStyle.PLAIN.
     */
    public FontStyle getContent_image_caption_viewmore_fontstyle() { return content_image_caption_viewmore_fontstyle; }

    public int getCustom_web_toolbar_backgroundColour() { return custom_web_toolbar_backgroundColour; }
    public int getCustom_web_toolbar_tintColour() { return custom_web_toolbar_tintColour; }
    public Typeface getCustom_web_toolbar_titleFont() { return custom_web_toolbar_titleFont; }
    public int getSearch_backgroundColour() { return search_backgroundColour; }
    public int getSearch_toolbar_backgroundColour() { return search_toolbar_backgroundColour; }
    public int getSearch_toolbar_tintColour() { return search_toolbar_tintColour; }
    public Typeface getSearch_toolbar_titleFont() { return search_toolbar_titleFont; }

    /**
     * Read by the settings banner binding for its background.
     */
    public int getSettings_backgroundColour() { return settings_backgroundColour; }
    public int getSettings_toolbar_backgroundColour() { return settings_toolbar_backgroundColour; }
    /**
     * Read by the settings banner binding for both banner text colours.
     */
    public int getSettings_toolbar_tintColour() { return settings_toolbar_tintColour; }
    public Typeface getSettings_toolbar_titleFont() { return settings_toolbar_titleFont; }
    public int getSign_in_sign_in_button_background_colour() { return sign_in_sign_in_button_background_colour; }
    public int getSign_in_sign_in_button_text_colour() { return sign_in_sign_in_button_text_colour; }
    public int getAnalytics_consent_background_colour() { return analytics_consent_background_colour; }
    public int getNotification_icon_colour() { return notification_icon_colour; }

    public int getPaywall_backgroundColour() { return paywall_backgroundColour; }
    public int getPaywall_textColour() { return paywall_textColour; }
    public int getPaywall_already_subscribed_linkColour() { return paywall_already_subscribed_linkColour; }
    public FontStyle getPaywall_already_subscribed_fontstyle() { return paywall_already_subscribed_fontstyle; }
    public FontStyle getPaywall_already_subscribed_link_fontstyle() { return paywall_already_subscribed_link_fontstyle; }
    public FontStyle getPaywall_subscribe_button_fontstyle() { return paywall_subscribe_button_fontstyle; }
    public FontStyle getPaywall_purchase_button_fontstyle() { return paywall_purchase_button_fontstyle; }
    public FontStyle getPaywall_el_button_fontstyle() { return paywall_el_button_fontstyle; }
    public FontStyle getPaywall_extra_action_button_fontstyle() { return paywall_extra_action_button_fontstyle; }
    /**
     * Raw text, "normal" when absent; its value is not checked here.
     */
    public String getPaywall_subscribe_button_visibility() { return paywall_subscribe_button_visibility; }
    public int getPaywall_banner_backgroundColour() { return paywall_banner_backgroundColour; }
    public int getPaywall_banner_textColour() { return paywall_banner_textColour; }
    public FontStyle getPaywall_banner_cta_fontstyle() { return paywall_banner_cta_fontstyle; }

    public int getNavigator_background_colour() { return navigator_background_colour; }
    public int getNavigator_selected_tint_colour() { return navigator_selected_tint_colour; }
    public Drawable getNavigator_placeholder_image() { return navigator_placeholder_image; }
    public Typeface getNavigator_title_font() { return navigator_title_font; }
    public int getNavigator_title_text_colour() { return navigator_title_text_colour; }
    public FontStyle getNavigator_title_fontstyle() { return navigator_title_fontstyle; }
    public boolean isNavigator_sections_visible() { return navigator_sections_visible; }
    public Typeface getNavigator_section_font() { return navigator_section_font; }
    public FontStyle getNavigator_section_fontstyle() { return navigator_section_fontstyle; }
    public int getNavigator_section_line_colour() { return navigator_section_line_colour; }
    public int getNavigator_section_text_colour() { return navigator_section_text_colour; }
    public boolean isNavigator_sectionpicker_visible() { return navigator_sectionpicker_visible; }
    public Typeface getNavigator_sectionpicker_font() { return navigator_sectionpicker_font; }
    public FontStyle getNavigator_sectionpicker_fontstyle() { return navigator_sectionpicker_fontstyle; }
    /**
     * A bare number as written in the file, 0 when absent.
     */
    public float getNavigator_sectionpicker_corner_radius() { return navigator_sectionpicker_corner_radius; }
    public int getNavigator_sectionpicker_section_background_colour() { return navigator_sectionpicker_section_background_colour; }
    public int getNavigator_sectionpicker_section_text_colour() { return navigator_sectionpicker_section_text_colour; }
    public int getNavigator_sectionpicker_section_border_colour() { return navigator_sectionpicker_section_border_colour; }
    public int getNavigator_sectionpicker_selected_section_background_colour() { return navigator_sectionpicker_selected_section_background_colour; }
    public int getNavigator_sectionpicker_selected_section_text_colour() { return navigator_sectionpicker_selected_section_text_colour; }
    public int getNavigator_sectionpicker_selected_section_border_colour() { return navigator_sectionpicker_selected_section_border_colour; }

    public String getStartup_interstitial_google_adunit() { return startup_interstitial_google_adunit; }
    /**
     * 0 when absent.
     */
    public int getStartup_interstitial_frequency() { return startup_interstitial_frequency; }

    public int getAudioplayer_backgroundcolor() { return audioplayer_backgroundcolor; }
    public int getAudioplayer_toolbar_backgroundColour() { return audioplayer_toolbar_backgroundColour; }
    public int getAudioplayer_toolbar_titleColour() { return audioplayer_toolbar_titleColour; }
    public int getAudioplayer_toolbar_tintColour() { return audioplayer_toolbar_tintColour; }
    public int getAudioplayer_control_backgroundcolor() { return audioplayer_control_backgroundcolor; }
    public int getAudioplayer_control_playbutton_tintcolor() { return audioplayer_control_playbutton_tintcolor; }
    public int getAudioplayer_control_pausebutton_tintcolor() { return audioplayer_control_pausebutton_tintcolor; }
    public FontStyle getAudioplayer_headerview_nowplaying_title_fontstyle() { return audioplayer_headerview_nowplaying_title_fontstyle; }
    /**
     * Read by the now-playing binding and set as a pixel size; it also sizes the nothing-playing
     * message.
     */
    public float getAudioplayer_headerview_nowplaying_track_title_fontsize() { return audioplayer_headerview_nowplaying_track_title_fontsize; }
    public float getAudioplayer_headerview_nowplaying_track_subtitle_fontsize() { return audioplayer_headerview_nowplaying_track_subtitle_fontsize; }
    /**
     * Read by the now-playing binding for both the track title and the nothing-playing message.
     */
    public int getAudioplayer_headerview_nowplaying_track_title_textcolor() { return audioplayer_headerview_nowplaying_track_title_textcolor; }
    public int getAudioplayer_headerview_nowplaying_track_subtitle_textcolor() { return audioplayer_headerview_nowplaying_track_subtitle_textcolor; }
    public int getAudioplayer_headerview_separatorcolor() { return audioplayer_headerview_separatorcolor; }
    public int getAudioplayer_headerview_controls_clearallbutton_textcolor() { return audioplayer_headerview_controls_clearallbutton_textcolor; }
    public Typeface getAudioplayer_headerview_controls_clearallbutton_font() { return audioplayer_headerview_controls_clearallbutton_font; }
    /**
     * In pixels; 14 sp converted at load when the key is absent.
     */
    public float getAudioplayer_headerview_controls_clearallbutton_fontsize() { return audioplayer_headerview_controls_clearallbutton_fontsize; }
    public int getAudioplayer_actions_backgroundcolor() { return audioplayer_actions_backgroundcolor; }
    public int getAudioplayer_actions_header_title_textcolor() { return audioplayer_actions_header_title_textcolor; }
    public int getAudioplayer_actions_button_textcolor() { return audioplayer_actions_button_textcolor; }
    public Drawable getAudioplayer_actions_header_icon() { return audioplayer_actions_header_icon; }
    public int getAudioplayer_tracklist_header_backgroundcolor() { return audioplayer_tracklist_header_backgroundcolor; }
    public int getAudioplayer_tracklist_header_title_textcolor() { return audioplayer_tracklist_header_title_textcolor; }
    public Typeface getAudioplayer_tracklist_header_title_font() { return audioplayer_tracklist_header_title_font; }
    public FontStyle getAudioplayer_tracklist_header_title_fontstyle() { return audioplayer_tracklist_header_title_fontstyle; }
    public int getAudioplayer_tracklist_header_subtitle_textcolor() { return audioplayer_tracklist_header_subtitle_textcolor; }
    public Typeface getAudioplayer_tracklist_header_subtitle_font() { return audioplayer_tracklist_header_subtitle_font; }
    /**
     * In pixels; 12 sp converted at load when the key is absent.
     */
    public float getAudioplayer_tracklist_header_subtitle_fontsize() { return audioplayer_tracklist_header_subtitle_fontsize; }
    public int getAudioplayer_tracklist_header_downloadbutton_tintcolor() { return audioplayer_tracklist_header_downloadbutton_tintcolor; }
    public int getAudioplayer_tracklist_header_downloadbutton_ontintcolor() { return audioplayer_tracklist_header_downloadbutton_ontintcolor; }
    public Drawable getAudioplayer_tracklist_header_downloadbutton_image() { return audioplayer_tracklist_header_downloadbutton_image; }
    public Drawable getAudioplayer_tracklist_header_downloadbutton_onimage() { return audioplayer_tracklist_header_downloadbutton_onimage; }
    public int getAudioplayer_tracklist_cell_backgroundcolor() { return audioplayer_tracklist_cell_backgroundcolor; }
    public int getAudioplayer_tracklist_cell_title_textcolor() { return audioplayer_tracklist_cell_title_textcolor; }
    public int getAudioplayer_tracklist_cell_subtitle_textcolor() { return audioplayer_tracklist_cell_subtitle_textcolor; }
    public int getAudioplayer_tracklist_cell_downloadbutton_tintcolor() { return audioplayer_tracklist_cell_downloadbutton_tintcolor; }
    public int getAudioplayer_tracklist_cell_dragbutton_tintcolor() { return audioplayer_tracklist_cell_dragbutton_tintcolor; }
    public Drawable getAudioplayer_tracklist_cell_default_image() { return audioplayer_tracklist_cell_default_image; }
    public int getAudioplayer_tracklist_notracks_title_textcolor() { return audioplayer_tracklist_notracks_title_textcolor; }
    public int getAudioplayer_tracklist_notracks_title_linkcolor() { return audioplayer_tracklist_notracks_title_linkcolor; }

    public int getLive_audioplayer_backgroundcolor() { return live_audioplayer_backgroundcolor; }
    public int getLive_audioplayer_toolbar_backgroundColour() { return live_audioplayer_toolbar_backgroundColour; }
    public int getLive_audioplayer_toolbar_titleColour() { return live_audioplayer_toolbar_titleColour; }
    public Typeface getLive_audioplayer_toolbar_titlefont() { return live_audioplayer_toolbar_titlefont; }
    public int getLive_audioplayer_control_backgroundcolor() { return live_audioplayer_control_backgroundcolor; }
    public int getLive_audioplayer_control_playbutton_tintcolor() { return live_audioplayer_control_playbutton_tintcolor; }
    public Drawable getLive_audioplayer_control_playbutton_image() { return live_audioplayer_control_playbutton_image; }
    public Drawable getLive_audioplayer_control_stopbutton_image() { return live_audioplayer_control_stopbutton_image; }
    /**
     * Null when the key is absent or empty.
     */
    public Drawable getLive_audioplayer_headerview_nowplaying_default_image() { return live_audioplayer_headerview_nowplaying_default_image; }
    public Typeface getLive_audioplayer_headerview_nowplaying_title_font() { return live_audioplayer_headerview_nowplaying_title_font; }
    public int getLive_audioplayer_headerview_nowplaying_title_textcolor() { return live_audioplayer_headerview_nowplaying_title_textcolor; }
    public Typeface getLive_audioplayer_headerview_nowplaying_track_title_font() { return live_audioplayer_headerview_nowplaying_track_title_font; }
    public int getLive_audioplayer_headerview_nowplaying_track_title_textcolor() { return live_audioplayer_headerview_nowplaying_track_title_textcolor; }
    public Typeface getLive_audioplayer_headerview_nowplaying_track_subtitle_font() { return live_audioplayer_headerview_nowplaying_track_subtitle_font; }
    public int getLive_audioplayer_headerview_nowplaying_track_subtitle_textcolor() { return live_audioplayer_headerview_nowplaying_track_subtitle_textcolor; }
    public Typeface getLive_audioplayer_nowplaying_live_icon_font() { return live_audioplayer_nowplaying_live_icon_font; }
    public int getLive_audioplayer_nowplaying_live_icon_textcolor() { return live_audioplayer_nowplaying_live_icon_textcolor; }
    public int getLive_audioplayer_nowplaying_live_icon_backgroundcolor() { return live_audioplayer_nowplaying_live_icon_backgroundcolor; }
    public int getLive_audioplayer_nowplaying_live_icon_highlightcolor() { return live_audioplayer_nowplaying_live_icon_highlightcolor; }

    public int getMiniplayer_background_colour() { return miniplayer_background_colour; }
    public int getMiniplayer_title_colour() { return miniplayer_title_colour; }
    public int getMiniplayer_progress_colour() { return miniplayer_progress_colour; }
    public int getMiniplayer_iconColor() { return miniplayer_iconColor; }
    /**
     * The shared cached drawable, or null when unset.
     */
    public Drawable getMiniplayer_default_image() { return miniplayer_default_image; }
    public Drawable getMiniplayer_play_icon() { return miniplayer_play_icon; }
    public Drawable getMiniplayer_pause_icon() { return miniplayer_pause_icon; }
    public Drawable getLive_miniplayer_play_icon() { return live_miniplayer_play_icon; }
    public Drawable getLive_miniplayer_stop_icon() { return live_miniplayer_stop_icon; }
    public Drawable getMiniplayer_dismiss_icon() { return miniplayer_dismiss_icon; }
    /**
     * A colour int, required like every colour key.
     */
    public int getMiniplayer_dismiss_icon_tint_colour() { return miniplayer_dismiss_icon_tint_colour; }
    public int getMiniplayer_dismiss_background_colour() { return miniplayer_dismiss_background_colour; }
}
