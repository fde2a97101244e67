package com.altero.pugpig.datasource;

import java.net.URL;

/**
 * The pages of a document, in reading order.
 */
public interface DocumentDataSource {
    int numberOfPages();

    URL urlForPageNumber(int pageNumber);

    /**
     * -1 when no page has that URL.
     */
    int pageNumberForURL(URL url);

    String sectionForPageNumber(int pageNumber);
}
