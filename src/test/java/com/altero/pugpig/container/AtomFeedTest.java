/*
 * Checks that parsing a feed does not read the external DTD its DOCTYPE names.
 */
package com.altero.pugpig.container;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reading a downloaded Atom feed. */
@RunWith(RobolectricTestRunner.class)
public class AtomFeedTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theDocumentTypeOfAFeedLoadsNoFileItNames() throws Exception {
        // Loaded, this file would fail the parse: its text is no DTD.
        File dtd = folder.newFile("feed.dtd");
        Files.write(dtd.toPath(), "not a DTD".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE points at the temporary file through its file: URI, so a parser that
        // resolved it would read that text.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE feed SYSTEM \"" + dtd.toURI() + "\">"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title></feed>";

        // The title still comes back, so the parse went ahead without the referenced file.
        assertEquals("News", AtomFeed.feedWithData(xml.getBytes(StandardCharsets.UTF_8), null).title());
    }
}
