package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Parses an XML document once and answers XPath queries on it, such as "resources/string" over an
 * Android strings.xml. Queries are evaluated from the document node, so a relative path starts at
 * the root element's name. A document that cannot be parsed answers every query with null.
 */
public class XMLDOMParser {

    private final Document document;
    private final XPath xpath = XPathFactory.newInstance().newXPath();

    public XMLDOMParser(byte[] data) {
        Document parsed = null;
        if (data != null && data.length > 0) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                factory.setExpandEntityReferences(false);
                disallowExternalEntities(factory);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setErrorHandler(null);
                parsed = builder.parse(new ByteArrayInputStream(data));
            } catch (Exception e) {
                parsed = null;
            }
        }
        document = parsed;
    }

    /**
     * Turns on secure processing and off the loading of external DTDs and entities, where the
     * platform's parser has those features; one it does not know is left as it is.
     */
    public static void disallowExternalEntities(DocumentBuilderFactory factory) {
        trySetFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING);
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String feature) {
        trySetFeature(factory, feature, true);
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (Exception ignored) {
        }
    }

    public boolean isValid() {
        return document != null;
    }

    /** The nodes the query selects, in document order (empty when none); null for an unparsed document or a bad query. */
    public Node[] nodesFromQuery(String query) {
        if (document == null) return null;
        try {
            NodeList list = (NodeList) xpath.evaluate(query, document, XPathConstants.NODESET);
            Node[] nodes = new Node[list.getLength()];
            for (int i = 0; i < nodes.length; i++) nodes[i] = list.item(i);
            return nodes;
        } catch (XPathExpressionException | ClassCastException e) {
            return null;
        }
    }

    /** The text of the first node the query selects ("@name" selects an attribute); null when none. */
    public String stringFromQuery(String query) {
        Node[] nodes = nodesFromQuery(query);
        return nodes == null || nodes.length == 0 ? null : nodes[0].getTextContent();
    }

    /** The text of every node the query selects, in document order; null for an unparsed document or a bad query. */
    public ArrayList<String> stringsFromXPath(String query) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes == null) return null;
        ArrayList<String> strings = new ArrayList<>(nodes.length);
        for (Node node : nodes) strings.add(node.getTextContent());
        return strings;
    }

    /**
     * The Atom-style category elements the query selects, each as "scheme|term" (the term falls
     * back to the element's text; a category without a scheme is just its term); null for an
     * unparsed document or a bad query.
     */
    public ArrayList<String> categoriesFromQuery(String query) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes == null) return null;
        ArrayList<String> categories = new ArrayList<>(nodes.length);
        for (Node node : nodes) {
            String scheme = node instanceof Element ? ((Element) node).getAttribute("scheme") : "";
            String term = node instanceof Element ? ((Element) node).getAttribute("term") : "";
            if (term.isEmpty()) term = node.getTextContent() == null ? "" : node.getTextContent().trim();
            categories.add(scheme.isEmpty() ? term : scheme + "|" + term);
        }
        return categories;
    }

    /**
     * The nodes the query selects as a Dictionary: each node's text under the key that
     * {@code keyQuery} (such as "@name") gives relative to the node; nodes without a key are
     * skipped. Null for an unparsed document or a bad query.
     */
    public Dictionary dictionaryFromQuery(String query, String keyQuery) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes == null) return null;
        Dictionary dictionary = new Dictionary();
        for (Node node : nodes) {
            String key;
            try {
                key = xpath.evaluate(keyQuery, node);
            } catch (XPathExpressionException e) {
                return null;
            }
            if (key != null && !key.isEmpty()) dictionary.setObject(node.getTextContent(), key);
        }
        return dictionary;
    }
}
