/*
 * Parses XML bytes into a namespace-aware DOM, checks that the root element's local name is feed,
 * and wraps that root with the base URL given. The constructor scans the root once and turns each
 * direct child that is an entry element in the Atom namespace into an AtomEntry that refers back
 * to this feed. The feed title and id are read from the root's children through
 * AtomEntry.childText.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An Atom feed (an OPDS catalogue or an edition's contents feed) read from XML, with its entries in
 * document order. Relative links resolve against baseURL.
 */
public class AtomFeed {
    public static final String ATOM_NS = "http://www.w3.org/2005/Atom";

    private final Element root;
    private final URL baseURL;
    private final List<AtomEntry> entries = new ArrayList<>();

    public AtomFeed(Element root, URL baseURL) {
        this.root = root;
        this.baseURL = baseURL;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct children of the root are scanned, so nested entry elements are skipped.
            // The namespace test needs a namespace-aware DOM, because getNamespaceURI is null
            // otherwise.
            if (child instanceof Element && "entry".equals(localName(child)) && ATOM_NS.equals(child.getNamespaceURI())) {
                entries.add(new AtomEntry((Element) child, this));
            }
        }
    }

    /**
     * Parses data as an Atom feed; null when it is not well-formed XML with a feed root.
     */
    public static AtomFeed feedWithData(byte[] data, URL baseURL) {
        if (data == null) return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness the ATOM_NS check in the constructor would reject every
            // entry.
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            XMLDOMParser.disallowExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(data));
            Element root = document.getDocumentElement();
            // Only the local name is checked here, so a feed root in any namespace is accepted.
            if (root == null || !"feed".equals(localName(root))) return null;
            return new AtomFeed(root, baseURL);
        } catch (Exception e) {
            return null;
        }
    }

    static String localName(Node node) {
        // getLocalName is null for nodes built without namespace support, so the node name is used
        // instead, and that name may keep a prefix.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public URL baseURL() {
        return baseURL;
    }

    public Element element() {
        return root;
    }

    /**
     * Returns the field itself, so changes a caller makes to this list change the feed's entries.
     */
    public List<AtomEntry> entries() {
        return entries;
    }

    public String title() {
        return AtomEntry.childText(root, "title");
    }

    public String identifier() {
        return AtomEntry.childText(root, "id");
    }
}
