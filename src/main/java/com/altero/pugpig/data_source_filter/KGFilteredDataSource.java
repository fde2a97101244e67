/*
 * Gives a filtered view of another DocumentExtendedDataSource. The constructor asks the filter
 * about each original page once and records the kept original page numbers in pageMap, so later
 * changes to the original are not reflected. Each page query maps this source's page number to the
 * original's and delegates. A number outside the map gives null or an empty value. The static
 * helpers unwrap nested filtered sources to reach the Atom entry behind a page.
 */
package com.altero.pugpig.data_source_filter;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;

/**
 * The pages of another data source that a filter keeps, in their original order. Page numbers of
 * this source map to the original's through getOriginalPageNumber.
 */
public class KGFilteredDataSource implements DocumentExtendedDataSource {
    /**
     * True to keep the original's page pageNumber.
     */
    public interface Filter {
        boolean include(DocumentExtendedDataSource dataSource, int pageNumber);
    }

    private final DocumentExtendedDataSource original;
    /**
     * Entry i is the original page number of this source's page i, ascending. Example: the
     * original has 5 pages and the filter keeps 0, 2 and 3, so pageMap is [0, 2, 3] and this
     * source's page 1 is original page 2.
     */
    private final ArrayList<Integer> pageMap = new ArrayList<>();

    public KGFilteredDataSource(DocumentExtendedDataSource original, Filter filter) {
        this.original = original;
        if (original != null) {
            for (int i = 0; i < original.numberOfPages(); i++) {
                // A null filter keeps every page, so this source then mirrors the original one to
                // one.
                if (filter == null || filter.include(original, i)) {
                    pageMap.add(i);
                }
            }
        }
    }

    public DocumentExtendedDataSource originalDataSource() {
        return original;
    }

    /**
     * Whether pages of dataSource have Atom entries behind them.
     */
    public static boolean implementsEntryForPageNumber(DocumentDataSource dataSource) {
        if (dataSource instanceof KGFilteredDataSource) {
            // Recurses through any number of filtered layers down to the innermost source.
            return implementsEntryForPageNumber(((KGFilteredDataSource) dataSource).original);
        }
        return dataSource instanceof AtomFeedDataSource;
    }

    /**
     * The Atom entry of a page of dataSource, or null when it has none.
     */
    public static AtomEntry entryForPageNumber(DocumentDataSource dataSource, int pageNumber) {
        if (dataSource instanceof KGFilteredDataSource) {
            // The instance method maps the page number first, so each nested filter applies its
            // own mapping in turn.
            return ((KGFilteredDataSource) dataSource).entryForPageNumber(pageNumber);
        }
        if (dataSource instanceof AtomFeedDataSource) {
            return ((AtomFeedDataSource) dataSource).entryForPageNumber(pageNumber);
        }
        return null;
    }

    public AtomEntry entryForPageNumber(int pageNumber) {
        int originalPage = getOriginalPageNumber(pageNumber);
        // A non-negative mapped page implies pageMap is non-empty, which only happens when
        // original is non-null.
        return originalPage < 0 ? null : entryForPageNumber(original, originalPage);
    }

    /**
     * -1 for a page number outside this source.
     */
    public int getOriginalPageNumber(int pageNumber) {
        return pageNumber >= 0 && pageNumber < pageMap.size() ? pageMap.get(pageNumber) : -1;
    }

    /**
     * This source's page for the original's page, or -1 when the filter dropped it.
     */
    public int getFilteredPageNumber(int originalPageNumber) {
        // indexOf is a linear search. With pageMap [0, 2, 3], original page 2 gives 1 and original
        // page 1 gives -1.
        return pageMap.indexOf(originalPageNumber);
    }

    @Override
    public int numberOfPages() {
        return pageMap.size();
    }

    @Override
    public URL urlForPageNumber(int pageNumber) {
        int p = getOriginalPageNumber(pageNumber);
        return p < 0 ? null : original.urlForPageNumber(p);
    }

    @Override
    public int pageNumberForURL(URL url) {
        // An original result of -1 stays -1, because pageMap never holds a negative number.
        return original == null ? -1 : getFilteredPageNumber(original.pageNumberForURL(url));
    }

    @Override
    public String sectionForPageNumber(int pageNumber) {
        int p = getOriginalPageNumber(pageNumber);
        return p < 0 ? null : original.sectionForPageNumber(p);
    }

    @Override
    public String titleForPageNumber(int pageNumber) {
        int p = getOriginalPageNumber(pageNumber);
        return p < 0 ? null : original.titleForPageNumber(p);
    }

    @Override
    public String summaryForPageNumber(int pageNumber) {
        int p = getOriginalPageNumber(pageNumber);
        return p < 0 ? null : original.summaryForPageNumber(p);
    }

    @Override
    public ArrayList<String> propertiesForPageNumber(int pageNumber, String scheme) {
        int p = getOriginalPageNumber(pageNumber);
        // A page outside this source gets a new empty list here, and a new empty Dictionary below,
        // rather than null.
        return p < 0 ? new ArrayList<>() : original.propertiesForPageNumber(p, scheme);
    }

    @Override
    public Dictionary propertiesForPageNumber(int pageNumber) {
        int p = getOriginalPageNumber(pageNumber);
        return p < 0 ? new Dictionary() : original.propertiesForPageNumber(p);
    }
}
