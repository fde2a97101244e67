/*
 * Wraps another Atom feed data source and shows only entries whose keep_in_toc category is "yes"
 * in any case, numbering them 0 to n-1. initWithDataSource must run before any other call, because
 * it builds both index maps. Each per-page getter maps a filtered index to the original index and
 * passes the call to the wrapped source. Reverse lookups map original pages to filtered ones,
 * giving -1 for dropped pages.
 */
package com.elrora.mobile.DocumentView;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class TOCFilteredDataSource extends AtomFeedDataSource {
    private AtomFeedDataSource originalSource;

    /**
     * Filtered index to original index. The list is a raw ArrayList of Integer, so reads go
     * through toString and parseInt.
     */
    private ArrayList pageMap;
    /**
     * Has one slot per original page, holding either the filtered index or -1. Example: keep flags
     * [yes, no, yes] give pageMap [0, 2], reversePageMap [0, -1, 1] and a count of 2.
     */
    private ArrayList reversePageMap;
    private int mappedPageCount;


    public void initWithDataSource(AtomFeedDataSource dataSource) {
        originalSource = dataSource;

        int pageCount = dataSource.numberOfPages();
        pageMap = new ArrayList(pageCount);
        reversePageMap = new ArrayList(pageCount);

        mappedPageCount = 0;

        for (int ii = 0 ; ii < originalSource.numberOfPages(); ii++) {
            AtomEntry entry = originalSource.entryForPageNumber(ii);

            String keepInTOC = entry.categoryWithScheme("http://schema.pugpig.com/keep_in_toc");

            // A missing category, or any value other than "yes", drops the page from the table of
            // contents.
            boolean keep = (keepInTOC != null && keepInTOC.toLowerCase().equals("yes"));

            if (keep) {
                pageMap.add(ii);
                reversePageMap.add(mappedPageCount);
                mappedPageCount++;
            } else {
                reversePageMap.add(-1);
            }
        }

    }

    public int numberOfPages() {
        return mappedPageCount;
    }

    /**
     * Returns null at or past the filtered count, and otherwise maps to the original page.
     */
    public URL urlForPageNumber(int pageNumber) {
        if (pageNumber >= mappedPageCount)
            return null;

        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.urlForPageNumber(internalPageNumber);
    }

    public int pageNumberForURL(URL url) {
        int pageNumber = originalSource.pageNumberForURL(url);
        // A URL whose page was filtered out becomes -1, the same result as an unknown URL.
        if (pageNumber != -1) {
            pageNumber = Integer.parseInt(reversePageMap.get(pageNumber).toString());
        }

        return pageNumber;
    }

    public String titleForPageNumber(int pageNumber) {
        // There is no bounds check here, so an index outside 0 to count-1 throws
        // IndexOutOfBoundsException from ArrayList.get.
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.titleForPageNumber(internalPageNumber);
    }

    public String summaryForPageNumber(int pageNumber) {
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.summaryForPageNumber(internalPageNumber);
    }

    public String authorForPageNumber(int pageNumber) {
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.authorForPageNumber(internalPageNumber);
    }


    public Date dateForPageNumber(int pageNumber) {
        if (pageNumber >= numberOfPages())
            return null;
        // This goes through this class's entryForPageNumber, so the filtered index is translated.
        // The published date is used first, then the updated date.
        AtomEntry e = entryForPageNumber(pageNumber);
        Date d = e.publishedDate();
        if (d == null) d = e.updatedDate();
        return d;
    }

    public String sectionForPageNumber(int pageNumber) {
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.sectionForPageNumber(internalPageNumber);
    }

    public URL externalURLForPageNumber(int pageNumber) {
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.externalURLForPageNumber(internalPageNumber);
    }

    public AtomEntry entryForPageNumber(int pageNumber) {
        int internalPageNumber = Integer.parseInt(pageMap.get(pageNumber).toString());
        return originalSource.entryForPageNumber(internalPageNumber);
    }

    public int mappedPageNumberForOriginal(int pageNumber) {
        // Gives -1 for an original page that was filtered out.
        return Integer.parseInt(reversePageMap.get(pageNumber).toString());
    }

    public int originalPageNumberForMapped(int pageNumber) {
        return Integer.parseInt(pageMap.get(pageNumber).toString());
    }

    /**
     * Walks back from the original page to the nearest kept page at or before it, and returns that
     * page's filtered index, or -1 if there is none. Indices past the map are skipped as the walk
     * goes down. With the example map, original 1 finds -1, then original 0 gives 0.
     */
    public int sectionPageNumberForOriginal(int pageNumber) {
        int ix = -1;
        do {
            if (pageNumber < reversePageMap.size())
                ix = Integer.parseInt(reversePageMap.get(pageNumber).toString());
            pageNumber--;
        } while (ix == -1 && pageNumber >= 0);

        return ix;
    }
}
