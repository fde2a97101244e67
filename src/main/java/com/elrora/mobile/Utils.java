/*
 * Static helpers with no state. Theme names nest their prefixes, so
 * themeNameForArticlesCellElement("Title") gives "TableOfContents.Articles.Cell.Title". Purchase
 * checks defer to the shared purchases manager, and pixel sizes scale by the display density of
 * the application context.
 */
package com.elrora.mobile;

import android.content.Context;
import android.util.Patterns;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the Elrora table of contents: its theme names, what can be bought, audio, and screen
 * units.
 */
public class Utils {
    /** Theme namespace of the table of contents. */
    public static final String THEME_NAMESPACE = "TableOfContents";

    public static String themeNameForElement(String element) {
        return THEME_NAMESPACE + "." + element;
    }

    public static String themeNameForArticlesElement(String element) {
        return themeNameForElement("Articles." + element);
    }

    public static String themeNameForArticlesCellElement(String element) {
        return themeNameForArticlesElement("Cell." + element);
    }

    public static String themeNameForSectionElement(String element) {
        return themeNameForElement("Sections." + element);
    }

    public static String themeNameForSectionNavElement(String element) {
        return themeNameForElement("SectionNavigation." + element);
    }

    public static String themeNameForSummaryElement(String element) {
        return themeNameForElement("Summary." + element);
    }

    /**
     * Whether the edition is sold on its own and not yet owned.
     */
    public static boolean canPurchaseEdition(Document document) {
        // True only when the edition needs authorisation, is not yet purchased and the purchases
        // manager has a price for it; a missing price alone gives false.
        return document != null && document.requiresAuthorisation() && !document.isPurchased()
                && PPPurchasesManager.sharedManager().priceStringForDocument(document) != null;
    }

    public static boolean canSubscribe() {
        return PPPurchasesManager.sharedManager().canBuySubscription();
    }

    /**
     * The audio of every article of the sections, in order, each once.
     */
    public static ArrayList<AudioItem> getEditionAudio(List<ToCSection> sections) {
        ArrayList<AudioItem> audio = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (sections == null) return audio;
        for (ToCSection section : sections) {
            for (AudioItem item : section.getAudioItems()) {
                // contains compares by AudioItem's equals, so an item found in several sections
                // keeps only its first position.
                if (!audio.contains(item)) audio.add(item);
            }
        }
        return audio;
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static float screenDensity() {
        Context context = Application.context();
        // Without an application context a density of 1 is assumed, so dp equals px.
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }

    public static int convertDpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 16 dp at 2.625 gives 42.
        return Math.round(dp * screenDensity());
    }
}
