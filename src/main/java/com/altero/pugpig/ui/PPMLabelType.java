/*
 * Integer codes 1, 2 and 3 for primary, secondary and tertiary label types.
 */
package com.altero.pugpig.ui;

class PPMLabelType {
    public static final int Primary = 1;
    public static final int Secondary = 2;
    public static final int Tertiary = 3;
}
