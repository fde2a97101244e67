package com.altero.pugpig.products;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Observable;

/**
 * What StartupController asks of the app while it starts. It is Observable for "hasEndpoint", so
 * the controller carries on once an endpoint has been picked.
 */
public interface StartupControllerDelegate extends Observable {
    boolean hasEndpoint();

    void pickEndpoint();

    boolean hasDocuments();

    void refreshDocuments();

    Document newestDocument();

    Document lastLoadedDocument();

    boolean shouldAutomaticallyOpenLatestDocument();

    boolean hasDocumentPicker();

    void returnToDocumentPicker();

    void openLoadingScreen();

    void openDocument(Document document);
}
