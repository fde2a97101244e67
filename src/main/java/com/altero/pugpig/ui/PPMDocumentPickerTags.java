/*
 * Fixed integer view tags for a picker's edition status label and description.
 */
package com.altero.pugpig.ui;

public class PPMDocumentPickerTags {
    public static final int EditionStatusLabel = 7;
    public static final int Description = 8;
}
