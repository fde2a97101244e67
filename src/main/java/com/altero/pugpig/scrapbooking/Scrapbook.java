/*
 * Keeps an ordered list of saved pages, each one a clipping of an edition and a page number in it,
 * and exposes them as one document through an anonymous extended data source. Scrapbook page i
 * maps to clipping i, and each lookup is forwarded to the edition's own data source with the
 * clipping's page number. addPage and removePage change the list and stamp updatedDate. Duplicates
 * are found by edition identity and page number.
 */
package com.altero.pugpig.scrapbooking;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pages the user saved from any edition. Its data source lists them in the order saved; each page
 * keeps a reference to its edition.
 */
public class Scrapbook {
    private static final class Clipping {
        final Document document;
        final int pageNumber;

        Clipping(Document document, int pageNumber) {
            this.document = document;
            this.pageNumber = pageNumber;
        }

        /**
         * The data source is fetched from the edition on each use, not stored in the clipping.
         */
        DocumentDataSource source() {
            return document.dataSource();
        }
    }

    private final ArrayList<Clipping> clippings = new ArrayList<>();
    private Date updatedDate;

    private final DocumentExtendedDataSource dataSource = new DocumentExtendedDataSource() {
        // Null when page is out of range or the edition's data source lacks the extended lookups.
        // Title, summary and properties then fall back to null or empty values.
        private DocumentExtendedDataSource extended(int page) {
            DocumentDataSource source = page >= 0 && page < clippings.size() ? clippings.get(page).source() : null;
            return source instanceof DocumentExtendedDataSource ? (DocumentExtendedDataSource) source : null;
        }

        @Override
        public int numberOfPages() {
            return clippings.size();
        }

        @Override
        public URL urlForPageNumber(int page) {
            DocumentDataSource source = page >= 0 && page < clippings.size() ? clippings.get(page).source() : null;
            return source == null ? null : source.urlForPageNumber(clippings.get(page).pageNumber);
        }

        // A linear search that compares each clipping's resolved URL using URL.equals. The first
        // match wins, and -1 means no saved page has that URL.
        @Override
        public int pageNumberForURL(URL url) {
            for (int i = 0; i < clippings.size(); i++) {
                URL pageURL = urlForPageNumber(i);
                if (pageURL != null && pageURL.equals(url)) return i;
            }
            return -1;
        }

        @Override
        public String sectionForPageNumber(int page) {
            DocumentDataSource source = page >= 0 && page < clippings.size() ? clippings.get(page).source() : null;
            return source == null ? null : source.sectionForPageNumber(clippings.get(page).pageNumber);
        }

        @Override
        public String titleForPageNumber(int page) {
            DocumentExtendedDataSource source = extended(page);
            return source == null ? null : source.titleForPageNumber(clippings.get(page).pageNumber);
        }

        @Override
        public String summaryForPageNumber(int page) {
            DocumentExtendedDataSource source = extended(page);
            return source == null ? null : source.summaryForPageNumber(clippings.get(page).pageNumber);
        }

        @Override
        public ArrayList<String> propertiesForPageNumber(int page, String scheme) {
            DocumentExtendedDataSource source = extended(page);
            // Returns fresh empty collections rather than null when there is no extended source.
            return source == null ? new ArrayList<>() : source.propertiesForPageNumber(clippings.get(page).pageNumber, scheme);
        }

        @Override
        public Dictionary propertiesForPageNumber(int page) {
            DocumentExtendedDataSource source = extended(page);
            return source == null ? new Dictionary() : source.propertiesForPageNumber(clippings.get(page).pageNumber);
        }
    };

    public DocumentDataSource dataSource() {
        return dataSource;
    }

    /**
     * Saves a page of a downloaded edition; a page already saved is not added twice.
     */
    public void addPage(Document document, int pageNumber) {
        // Editions are compared by reference, so two Document objects for the same edition count
        // as different.
        for (Clipping c : clippings) {
            if (c.document == document && c.pageNumber == pageNumber) return;
        }
        clippings.add(new Clipping(document, pageNumber));
        updatedDate = new Date();
    }

    /**
     * Out-of-range indices are ignored and leave updatedDate unchanged. Removing a page shifts
     * later pages down: with three pages, removing index 1 makes old page 2 become page 1.
     */
    public void removePage(int index) {
        if (index >= 0 && index < clippings.size()) {
            clippings.remove(index);
            updatedDate = new Date();
        }
    }

    /**
     * The edition the saved page index comes from.
     */
    public Document documentForIndex(int index) {
        // Null for an index outside the list.
        return index >= 0 && index < clippings.size() ? clippings.get(index).document : null;
    }

    /**
     * When a page was last saved or removed; null while the scrapbook is untouched.
     */
    public Date updatedDate() {
        return updatedDate;
    }
}
