/*
 * Extends PagedDocControlDelegate with a single boolean callback, documentDidRequestClose.
 */
package com.altero.pugpig.ui;

public interface PPMPagedDocControlDelegate extends PagedDocControlDelegate
{
    boolean documentDidRequestClose();
}
