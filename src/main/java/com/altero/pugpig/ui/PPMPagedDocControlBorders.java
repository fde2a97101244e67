/*
 * Holds one public, mutable static int set to 101.
 */
package com.altero.pugpig.ui;

public class PPMPagedDocControlBorders
{
    public static int PPMPagedDocControlBorder = 101;
}
