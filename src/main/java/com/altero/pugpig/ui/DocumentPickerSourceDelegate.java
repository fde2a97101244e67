package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.net.Document;

/**
 * Told by a DocumentPickerSource about the view of each document: made, refreshed, about to be
 * drawn, and removed.
 */
public interface DocumentPickerSourceDelegate {
    void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceDidRefreshDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceWillRenderDocument(DocumentPickerSource source, Document document, View view);

    void documentPickerSourceDidRemoveDocument(DocumentPickerSource source, Document document, View view);
}
