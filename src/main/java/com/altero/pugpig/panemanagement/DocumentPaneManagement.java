package com.altero.pugpig.panemanagement;

import com.altero.pugpig.datasource.DocumentDataSource;

/**
 * Splits a document's pages into panes, the units a reader scrolls between. A page may hold several
 * panes once its renderer has measured it.
 */
public interface DocumentPaneManagement {
    void setDataSource(DocumentDataSource dataSource);

    DocumentDataSource dataSource();

    /**
     * Records how many panes a rendered page holds.
     */
    void setNumberOfPanesForPageNumber(int panes, int pageNumber);

    int numberOfPanes();

    int paneNumberForPageNumber(int pageNumber);

    int pageNumberForPaneNumber(int paneNumber);

    /**
     * Whether the panes of one page follow each other vertically.
     */
    boolean isVertical();
}
