package com.altero.pugpig.documentfilters;

import com.altero.pugpig.net.Document;

import java.util.ArrayList;

/**
 * A named selection of editions, such as those of one category.
 */
public abstract class PPDocumentFilter {
    private final String displayName;

    protected PPDocumentFilter(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Whether the filter keeps document.
     */
    public abstract boolean includesDocument(Document document);

    /**
     * The documents the filter keeps, in their order.
     */
    public ArrayList<Document> applyToDocuments(ArrayList<Document> documents) {
        ArrayList<Document> kept = new ArrayList<>();
        if (documents != null) {
            for (Document document : documents) {
                if (includesDocument(document)) kept.add(document);
            }
        }
        return kept;
    }

    /**
     * Every document.
     */
    public static PPDocumentFilter all(String displayName) {
        return new PPDocumentFilter(displayName) {
            @Override
            public boolean includesDocument(Document document) {
                return true;
            }
        };
    }

    /**
     * Documents whose category of that scheme is term.
     */
    public static PPDocumentFilter category(String displayName, final String scheme, final String term) {
        return new PPDocumentFilter(displayName) {
            @Override
            public boolean includesDocument(Document document) {
                return term != null && term.equals(document.categoryWithScheme(scheme));
            }
        };
    }
}
