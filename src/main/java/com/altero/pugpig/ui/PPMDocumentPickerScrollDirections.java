/*
 * Scroll axes available to a document picker: horizontal or vertical.
 */
package com.altero.pugpig.ui;

public enum PPMDocumentPickerScrollDirections { Horizontal, Vertical }
