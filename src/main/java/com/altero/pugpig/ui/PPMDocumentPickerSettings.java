/*
 * Contract for a picker control that receives its items, optional filters and display names.
 */
package com.altero.pugpig.ui;

import java.util.ArrayList;

public interface PPMDocumentPickerSettings extends Control {
    public void setItems(ArrayList items, ArrayList filters);
    public void setItems(ArrayList items);
    public void setNames(ArrayList names);
}
