/*
 * Lists the toolbar display modes Auto, AutoTop and Always.
 */
package com.altero.pugpig.ui;

public enum PPMToolbarVisibility
{
    Auto,
    AutoTop,
    Always
}
