/*
 * Presents an AtomFeed as a DocumentExtendedDataSource in which page i is the feed's entry i.
 * Every per-page query goes through entryForPageNumber, which checks bounds and returns null, so a
 * missing page yields null, "" or an empty collection. When a FileURLCache is set,
 * urlForPageNumber returns the cache URL for links the cache holds, and pageNumberForURL accepts
 * either the remote or the cache form. The feed, cache and section scheme are plain mutable fields
 * with no synchronisation.
 */
package com.altero.pugpig.datasource;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.net.FileURLCache;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * The pages of an edition's Atom feed: one page per entry, its URL being the entry's alternate
 * link. When a cache is set, page URLs point at the cached copies the cache holds.
 */
public class AtomFeedDataSource implements DocumentExtendedDataSource {
    public static final String DEFAULT_SECTION_SCHEME = "http://schema.pugpig.com/section";

    /**
     * Null until initWithFeed is called; until then numberOfPages is 0 and every page lookup
     * returns null.
     */
    private AtomFeed feed;
    private FileURLCache cache;
    /**
     * The category scheme that sectionForPageNumber reads; changing it changes the section
     * reported for every page.
     */
    private String sectionScheme = DEFAULT_SECTION_SCHEME;

    public AtomFeedDataSource() {
    }

    public AtomFeedDataSource(AtomFeed feed) {
        initWithFeed(feed);
    }

    public AtomFeedDataSource initWithFeed(AtomFeed feed) {
        this.feed = feed;
        return this;
    }

    public AtomFeed feed() {
        return feed;
    }

    public void setCache(FileURLCache cache) {
        this.cache = cache;
    }

    public void setSectionScheme(String sectionScheme) {
        this.sectionScheme = sectionScheme;
    }

    public String sectionScheme() {
        return sectionScheme;
    }

    @Override
    public int numberOfPages() {
        return feed == null ? 0 : feed.entries().size();
    }

    public AtomEntry entryForPageNumber(int pageNumber) {
        if (feed == null || pageNumber < 0 || pageNumber >= feed.entries().size()) return null;
        return feed.entries().get(pageNumber);
    }

    /**
     * The entry's alternate link (its cached copy when the cache holds one).
     */
    @Override
    public URL urlForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        if (entry == null) return null;
        URL url = entry.linkWithRel("alternate");
        // hasDataForURL is checked first so that a page the cache does not hold keeps its remote
        // link.
        if (url != null && cache != null && cache.hasDataForURL(url)) {
            return cache.cacheURLForURL(url);
        }
        return url;
    }

    /**
     * Matches url, without its fragment, against each page's URL and its remote form.
     */
    @Override
    public int pageNumberForURL(URL url) {
        if (url == null) return -1;
        // Removing the fragment lets a link to an anchor, such as page.html#top, match the page
        // page.html.
        String wanted = withoutFragment(url);
        // The scan is linear and returns the first match, so pages sharing an alternate link
        // resolve to the lowest page number.
        for (int i = 0; i < numberOfPages(); i++) {
            AtomEntry entry = entryForPageNumber(i);
            URL remote = entry.linkWithRel("alternate");
            if (remote == null) continue;
            if (wanted.equals(withoutFragment(remote))) return i;
            // The cache form is compared whether or not the cache holds data, so a cache URL
            // matches even for a page not yet stored.
            if (cache != null && wanted.equals(withoutFragment(cache.cacheURLForURL(remote)))) return i;
        }
        return -1;
    }

    private static String withoutFragment(URL url) {
        String s = url.toExternalForm();
        // Cuts at the first '#'; a URL without one is returned whole. The comparison is on
        // external string forms, so URLs that differ only in case or default port do not match.
        int hash = s.indexOf('#');
        return hash < 0 ? s : s.substring(0, hash);
    }

    @Override
    public String titleForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? null : entry.title();
    }

    @Override
    public String summaryForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? null : entry.summary();
    }

    public String authorForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? null : entry.author();
    }

    public Date dateForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        if (entry == null) return null;
        Date d = entry.publishedDate();
        // Falls back to the updated date, and returns null when the entry has neither date.
        return d != null ? d : entry.updatedDate();
    }

    /**
     * The section category of the page ("" when it has none).
     */
    @Override
    public String sectionForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        String section = entry == null ? null : entry.categoryWithScheme(sectionScheme);
        // A missing page or a page with no category in sectionScheme yields "" here, never null.
        return section == null ? "" : section;
    }

    /**
     * The page's link to its web version (rel "related"), or null.
     */
    public URL externalURLForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? null : entry.linkWithRel("related");
    }

    @Override
    public ArrayList<String> propertiesForPageNumber(int pageNumber, String scheme) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? new ArrayList<>() : entry.categoriesWithScheme(scheme);
    }

    @Override
    public Dictionary propertiesForPageNumber(int pageNumber) {
        AtomEntry entry = entryForPageNumber(pageNumber);
        return entry == null ? new Dictionary() : entry.categories();
    }
}
