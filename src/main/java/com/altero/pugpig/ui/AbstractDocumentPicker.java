package com.altero.pugpig.ui;

import java.util.ArrayList;

/**
 * A view that lets the user pick one of a list of documents.
 */
public interface AbstractDocumentPicker {
    /**
     * null while the documents are still loading.
     */
    void setDocuments(ArrayList documents);

    ArrayList documents();
}
