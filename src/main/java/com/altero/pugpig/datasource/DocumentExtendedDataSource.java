package com.altero.pugpig.datasource;

import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;

/**
 * A data source that also describes its pages: titles, summaries and the properties (categories
 * by scheme) of each page.
 */
public interface DocumentExtendedDataSource extends DocumentDataSource {
    String titleForPageNumber(int pageNumber);

    String summaryForPageNumber(int pageNumber);

    /**
     * The values of the page's properties with that scheme; empty when it has none.
     */
    ArrayList<String> propertiesForPageNumber(int pageNumber, String scheme);

    /**
     * All the page's properties: scheme to the list of its values.
     */
    Dictionary propertiesForPageNumber(int pageNumber);
}
