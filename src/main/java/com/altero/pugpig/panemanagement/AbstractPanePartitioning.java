package com.altero.pugpig.panemanagement;

import android.util.SparseIntArray;

import com.altero.pugpig.datasource.DocumentDataSource;

/**
 * Pane bookkeeping shared by the partitionings: each page holds the number of panes recorded for it
 * (one until its renderer says otherwise), and panes are numbered through the document in order.
 */
public abstract class AbstractPanePartitioning implements DocumentPaneManagement {
    private DocumentDataSource dataSource;
    private final SparseIntArray panesPerPage = new SparseIntArray();

    @Override
    public void setDataSource(DocumentDataSource dataSource) {
        this.dataSource = dataSource;
        panesPerPage.clear();
    }

    @Override
    public DocumentDataSource dataSource() {
        return dataSource;
    }

    protected boolean allowsMultiplePanes() {
        return true;
    }

    @Override
    public void setNumberOfPanesForPageNumber(int panes, int pageNumber) {
        panesPerPage.put(pageNumber, allowsMultiplePanes() ? Math.max(1, panes) : 1);
    }

    private int panesForPage(int pageNumber) {
        return panesPerPage.get(pageNumber, 1);
    }

    @Override
    public int numberOfPanes() {
        int pages = dataSource == null ? 0 : dataSource.numberOfPages();
        int total = 0;
        for (int i = 0; i < pages; i++) total += panesForPage(i);
        return total;
    }

    /**
     * The first pane of the page.
     */
    @Override
    public int paneNumberForPageNumber(int pageNumber) {
        int pane = 0;
        for (int i = 0; i < pageNumber; i++) pane += panesForPage(i);
        return pane;
    }

    @Override
    public int pageNumberForPaneNumber(int paneNumber) {
        int pages = dataSource == null ? 0 : dataSource.numberOfPages();
        int pane = 0;
        for (int i = 0; i < pages; i++) {
            pane += panesForPage(i);
            if (paneNumber < pane) return i;
        }
        return pages == 0 ? -1 : pages - 1;
    }
}
