package com.altero.pugpig.util;

import java.util.List;

public class PPMArrayUtils {
    /**
     * True when both are null, or both hold the same elements (by equals) in the same order.
     */
    public static boolean arraysAreEqual(List a, List b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }
}
