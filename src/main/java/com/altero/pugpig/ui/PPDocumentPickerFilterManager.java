package com.altero.pugpig.ui;

import com.altero.pugpig.documentfilters.PPDocumentFilter;

import java.util.ArrayList;

/**
 * A control that offers filters over the documents and sends control event 2 when the chosen
 * filter changes. Filters are addressed by index, in the order added.
 */
public interface PPDocumentPickerFilterManager extends Control {
    void addFilter(PPDocumentFilter filter);

    /**
     * -1 while none is chosen.
     */
    int currentFilterIndex();

    PPDocumentFilter currentFilter();

    void setCurrentFilterIndex(int index);

    ArrayList documentsForFilterIndex(int index);
}
