/*
 * Checks that lastPathComponent drops a leading directory with its slash and leaves a bare file
 * name as it is.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPMStringUtilsTest {
    @Test
    public void lastPathComponentDropsTheDirectoryAndItsSlash() {
        assertEquals("b.html", PPMStringUtils.lastPathComponent("a/b.html"));
        assertEquals("b.html", PPMStringUtils.lastPathComponent("b.html"));
    }
}
