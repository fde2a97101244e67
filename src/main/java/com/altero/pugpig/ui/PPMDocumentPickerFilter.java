/*
 * Predicate a picker uses to decide whether a document is kept.
 */
package com.altero.pugpig.ui;

import com.altero.pugpig.net.Document;

public interface PPMDocumentPickerFilter {
    public boolean filter(Document article);
}
