package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.datasource.PPUniquePageToken;

/**
 * A table of contents shown beside (or over) a reader screen, usually in a drawer.
 */
public interface PPAbstractTableOfContentsProvider {
    /**
     * Attaches the table of contents to the reader screen and returns it.
     */
    PPAbstractTableOfContentsProvider initWithContentView(PPContentViewTableOfContentsInterface contentView);

    PPContentViewTableOfContentsInterface contentView();

    DocumentExtendedDataSource dataSource();

    void setDataSource(DocumentExtendedDataSource dataSource);

    /**
     * The DrawerLayout lock mode the reader should use while this table of contents is shown.
     */
    int drawerLayoutLockMode();

    boolean editMode();

    void setEditMode(boolean editMode);

    boolean hasEditMode();

    View tableOfContentsView();

    float tableOfContentsWidth();

    /**
     * The reader turned to the page of pageToken.
     */
    void updateContentsSelectionForPageWithToken(PPUniquePageToken pageToken);
}
