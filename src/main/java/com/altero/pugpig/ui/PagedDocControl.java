package com.altero.pugpig.ui;

import com.altero.pugpig.datasource.DocumentDataSource;

/**
 * A reader of a document's pages.
 */
public interface PagedDocControl {
    int pageNumber();

    DocumentDataSource dataSource();
}
