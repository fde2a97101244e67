package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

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
                trySetFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING);
                trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
                trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setErrorHandler(null);
                parsed = builder.parse(new ByteArrayInputStream(data));
            } catch (Exception e) {
                parsed = null;
            }
        }
        document = parsed;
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
}
