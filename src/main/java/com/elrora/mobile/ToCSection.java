/*
 * Models one table-of-contents section as an ordered list of subsections. The first constructor
 * groups the pages of a filtered data source by their subsection category. For each page it builds
 * a ToCArticle whose icon URL, audio enclosures and text colour come from the helper methods. The
 * second constructor wraps a single prepared collection. getAudioItems flattens audio across every
 * subsection and article.
 */
package com.elrora.mobile;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.util.JSONUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ToCSection {
    private final String title;
    private final List<ToCArticleCollection> subSections;
    private final int colour;
    private final int textColour;

    public ToCSection(String title, KGFilteredDataSource tocSource, int colour, int textColour, DocumentExtendedDataSource extendedDataSource) {
        this.subSections = new ArrayList<>();
        this.title = title;
        this.colour = colour;
        this.textColour = textColour;

        // Each subsection title is gathered once, at its first page. For page categories [A, B, A,
        // C], this gives subsections A (pages 0 and 2), B (1) and C (3), in order of first
        // appearance, and page 2 is skipped by the outer loop.
        Set<String> subSectionsDone = new HashSet<>();
        for (int i = 0; i < tocSource.numberOfPages(); i++) {
            String subSectionTitle = tocSource.entryForPageNumber(i).categoryWithScheme(Scheme.SUBSECTION);
            if (!TextUtils.isEmpty(subSectionTitle) && !subSectionsDone.contains(subSectionTitle)) {
                // This item has a subsection category, so iterate forward to search for more items that share the same subsection
                ArrayList<ToCArticle> subSectionArticles = new ArrayList<>();
                // The scan starts at i so the page that introduced the subsection is included.
                // Matching pages need not be adjacent.
                for (int j = i; j < tocSource.numberOfPages(); j++) {
                    // The text colour comes from the entry in extendedDataSource, looked up by the
                    // page's original page number. The article's other fields are read from
                    // tocSource by its filtered index j.
                    AtomEntry entry = ((KGFilteredDataSource) extendedDataSource).entryForPageNumber(tocSource.getOriginalPageNumber(j));
                    int subSectionTextColour = textColourForEntry(entry);

                    // Pages in a different subsection, or in none, are left out of this group.
                    if (!subSectionTitle.equals(tocSource.entryForPageNumber(j).categoryWithScheme(Scheme.SUBSECTION))) {
                        continue;
                    }
                    String titleForPage = tocSource.titleForPageNumber(j);
                    String summaryForPage = tocSource.summaryForPageNumber(j);
                    ToCArticle article = new ToCArticle(
                            titleForPage,
                            summaryForPage,
                            "",
                            0,
                            tocSource.sectionForPageNumber(j),
                            tocSource.urlForPageNumber(j),
                            tocSource.getOriginalPageNumber(j),
                            PPUniquePageToken.uniquePageTokenForPageNumber(j, tocSource),
                            imageURLForEntry(tocSource.entryForPageNumber(j)),
                            subSectionTextColour,
                            audioItemsForEntry(tocSource.entryForPageNumber(j))
                    );

                    subSectionArticles.add(article);
                }
                if (subSectionArticles.size() > 0) {
                    subSections.add(new ToCArticleCollection(subSectionTitle, subSectionArticles));
                }

                subSectionsDone.add(subSectionTitle);
            }
        }
    }

    public ToCSection(String title, ToCArticleCollection articles, int colour, int textColour) {
        this.title = title;
        // For this constructor the list is immutable and holds exactly one collection.
        this.subSections = Collections.singletonList(articles);
        this.colour = colour;
        this.textColour = textColour;
    }

    private ArrayList<AudioItem> audioItemsForEntry(AtomEntry entry) {
        // Always returns a list, which is empty when there is no entry or no enclosure links.
        ArrayList<AudioItem> audioItems = new ArrayList<>();

        if (entry == null) {
            return audioItems;
        }

        ArrayList<Dictionary> enclosures = entry.attributesForNodeFromQuery("atom:link[@rel='enclosure']");
        if (enclosures == null) {
            return audioItems;
        }

        for (Dictionary attributes : enclosures) {
            String type = attributes.stringForKey("type");
            // Only enclosure links whose MIME type starts with "audio/" and that have a non-empty
            // href become audio items.
            if (type == null || !type.startsWith("audio/")) {
                continue;
            }

            String href = attributes.stringForKey("href");
            if (TextUtils.isEmpty(href)) {
                continue;
            }

            JSONObject metadata = new JSONObject();
            JSONUtil.put(metadata, "title", attributes.stringForKey("title"));
            JSONUtil.put(metadata, "subtitle", attributes.stringForKey("detail"));
            String duration = attributes.stringForKey("duration");
            if (!TextUtils.isEmpty(duration)) {
                // The duration is truncated to whole units, so "12.7" is stored as "12". The text
                // must parse as a number.
                JSONUtil.put(metadata, "length", String.valueOf((int) Double.parseDouble(duration)));
            }
            String icon = attributes.stringForKey("icon");
            if (!TextUtils.isEmpty(icon)) {
                // Relative icon and href values are resolved against the entry's feed base URL.
                JSONUtil.put(metadata, "image_uri", URLUtils.URLWithString(icon, entry.feed().baseURL()).toString());
            }

            AudioItem audioItem = new AudioItem(Uri.parse(URLUtils.URLWithString(href, entry.feed().baseURL()).toString()), metadata);
            audioItems.add(audioItem);
        }

        return audioItems;
    }

    private URL imageURLForEntry(AtomEntry tocEntry) {
        if (tocEntry == null) {
            return null;
        }

        // Returns the href of the entry's icon link, or null for a null entry.
        return  tocEntry.urlFromQuery("atom:link[@rel='icon']/@href");
    }

    /**
     * Precedence is the subsection_text_color category, then the color category, then the theme's
     * subsection text colour. The theme background is the fallback, and Color.GRAY is used last.
     * An unparseable colour string counts as none.
     */
    private int textColourForEntry(AtomEntry entry) {
        // Requires a non-null entry.
        String textColourString = entry.categoryWithScheme(Scheme.SUBSECTION_TEXT_COLOUR);
        if (TextUtils.isEmpty(textColourString)) {
            textColourString = entry.categoryWithScheme(Scheme.COLOR);
        }
        if (!TextUtils.isEmpty(textColourString)) {
            try {
                return Color.parseColor(textColourString);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // default colour
        int backgroundColour = PPTheme.currentTheme().colorForKey(Utils.themeNameForElement("CoverStories.BackgroundColor"), Color.GRAY);
        // The background colour serves as the default for the text colour key, so a theme that
        // lacks the text key yields its background colour.
        return PPTheme.currentTheme().colorForKey(Utils.themeNameForElement("CoverStories.Subsection.TextColor"), backgroundColour);
    }

    public ArrayList<AudioItem> getAudioItems() {
        // Builds a new list on each call, ordered by subsection and then by article.
        ArrayList<AudioItem> items = new ArrayList<>();

        for (ToCArticleCollection subSection : subSections) {
            items.addAll(subSection.getAudioItems());
        }

        return items;
    }

    public int getColour() {
        return colour;
    }

    public List<ToCArticleCollection> getSubSections() {
        return subSections;
    }

    public int getTextColour() {
        return textColour;
    }

    public String getTitle() {
        return title;
    }
}
