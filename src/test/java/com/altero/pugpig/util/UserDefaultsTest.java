/*
 * Writes one Dictionary through UserDefaults and reads it back in two forms: dictionaryForKey
 * wraps each value in a list, and stringKeyValueDictionaryForKey gives each value as text.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** How a saved Dictionary reads back: lists for EditionLibrary's last-read dates, text for the paywall meter. */
@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {
    @Before
    public void setUp() {
        // Points UserDefaults at the same preferences file for every test, so writes and reads
        // meet there.
        UserDefaults.settings = RuntimeEnvironment.getApplication().getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);
    }

    @Test
    public void savedDictionaryReadsBackAsListsOrText() {
        Dictionary lastRead = new Dictionary();
        // setObject takes the value first and the key second.
        lastRead.setObject("1700000000000", "edition-1");
        lastRead.setObject(2, "story-9");
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(lastRead, "key");
        defaults.synchronize();

        // Read through fresh instances, not the one that wrote.
        Dictionary lists = new UserDefaults().dictionaryForKey("key");
        assertEquals(Arrays.asList("1700000000000"), lists.objectForKey("edition-1"));
        // Keys come back in the order they were set.
        assertEquals(Arrays.asList("edition-1", "story-9"), lists.allKeys());

        Dictionary text = new UserDefaults().stringKeyValueDictionaryForKey("key");
        assertEquals("2", text.objectForKey("story-9"));
        // A key never written gives null.
        assertEquals(null, new UserDefaults().dictionaryForKey("missing"));
    }
}
