/*
 * Parses a small strings resource with XMLDOMParser and checks path queries against it, plus the
 * null answer for input that does not parse.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.nio.charset.StandardCharsets;

/** Reading a bundle's strings.xml the way BoltBundle.loadLocalizedStringsFromFile does. */
@RunWith(RobolectricTestRunner.class)
public class XMLDOMParserTest {
    /**
     * The plurals element between the two strings shows that the query skips elements of other
     * names; &amp; checks entity decoding.
     */
    private static final String STRINGS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<resources>\n"
            + "  <string name=\"app_name\">Daily &amp; Sunday</string>\n"
            + "  <plurals name=\"tracks\"><item quantity=\"one\">%d track</item></plurals>\n"
            + "  <string name=\"menu_news\">News</string>\n"
            + "</resources>";

    @Test
    public void selectsOnlyStringNodesInOrder() {
        XMLDOMParser parser = new XMLDOMParser(STRINGS.getBytes(StandardCharsets.UTF_8));
        Node[] nodes = parser.nodesFromQuery("resources/string");
        String[] names = new String[nodes.length];
        // Each node's name attribute, in document order.
        for (int i = 0; i < nodes.length; i++) names[i] = nodes[i].getAttributes().getNamedItem("name").getTextContent();

        assertArrayEquals(new String[]{"app_name", "menu_news"}, names);
        assertEquals("Daily & Sunday", nodes[0].getTextContent());
        // A predicate on the attribute picks one node, and stringFromQuery returns its text.
        assertEquals("News", parser.stringFromQuery("resources/string[@name='menu_news']"));
    }

    @Test
    public void unparsableDocumentAnswersNull() {
        assertNull(new XMLDOMParser("<resources><string>".getBytes(StandardCharsets.UTF_8)).nodesFromQuery("resources/string"));
        // Unclosed tags and empty input both give null rather than an empty array.
        assertNull(new XMLDOMParser(new byte[0]).nodesFromQuery("resources/string"));
    }
}
