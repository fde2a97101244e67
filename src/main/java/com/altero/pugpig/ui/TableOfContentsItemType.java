package com.altero.pugpig.ui;

/**
 * The kinds of row in a TableOfContentsControl.
 */
public enum TableOfContentsItemType {
    Article,
    Section,
    Separator
}
