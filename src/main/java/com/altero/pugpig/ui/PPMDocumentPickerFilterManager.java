/*
 * Contract for a control that holds named document filters, tracks the selected filter's index and
 * lists the documents each filter accepts.
 */
package com.altero.pugpig.ui;

import java.util.ArrayList;

public interface PPMDocumentPickerFilterManager extends Control {
    public void addFilterNamed(String name, PPMDocumentPickerFilter block);
    
    public int currentFilterIndex();
    public void setCurrentFilterIndex(int index);
    
    public ArrayList documentsForFilterIndex(int index);
}
