package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * Told by a document picker about the views it makes for its documents.
 */
public interface DocumentPickerDelegate {
    void documentPickerDidAddControlsForDocument(AbstractDocumentPicker picker, Document document, View view);

    void documentPickerDidRefreshDocument(AbstractDocumentPicker picker, Document document, View view);

    /**
     * options is reserved (0).
     */
    void documentPickerWillRenderDocument(AbstractDocumentPicker picker, Document document, View view, int options);

    /**
     * False to keep the view of a removed document.
     */
    boolean documentPickerDidRemoveDocument(AbstractDocumentPicker picker, Document document, View view);
}
