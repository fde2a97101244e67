/*
 * Turns XML property list bytes into plain Java objects. withContentsOfURL fetches the bytes and
 * passes them to withData. withData parses a DOM, skips a "plist" wrapper, and passes the value
 * element to parse. parse walks dict and array elements recursively and maps each tag to a value.
 */
package com.altero.pugpig.util;

import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XML property lists: dict becomes Dictionary, array ArrayList, string String, integer
 * Integer (Long when it does not fit), real Double, true/false Boolean, date Date, data byte[].
 */
public class PropertyList {
    /**
     * The root object of the property list at url, or null when it cannot be read.
     */
    public static Object withContentsOfURL(URL url) {
        return withData(DataUtils.dataWithContentsOfURL(url));
    }

    public static Object withData(byte[] data) {
        if (data == null) return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay unexpanded, and the next call turns off loading of external
            // DTDs and entities where the parser supports those features.
            factory.setExpandEntityReferences(false);
            XMLDOMParser.disallowExternalEntities(factory);
            org.w3c.dom.Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            Element root = document.getDocumentElement();
            Element first = firstElement(root);
            // A "plist" root is unwrapped to its first element child, and an empty plist gives
            // null. Any other root element is read as the value itself.
            return "plist".equals(root.getTagName()) ? (first == null ? null : parse(first)) : parse(root);
        } catch (Exception e) {
            // Any exception from parsing or from a nested value, such as a bad number or date deep
            // inside a dict, ends the whole read with null rather than a partial result.
            Log.log("PropertyList: cannot read: %s", e.getMessage());
            return null;
        }
    }

    private static Element firstElement(Element parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) return (Element) children.item(i);
        }
        return null;
    }

    private static Object parse(Element element) {
        // The trimmed text is used for numbers, dates and data; the "string" case below keeps the
        // untrimmed content.
        String text = element.getTextContent() == null ? "" : element.getTextContent().trim();
        switch (element.getTagName()) {
            case "dict": {
                Dictionary dict = new Dictionary();
                // A key waits for the next element that is not a key. A second key in a row
                // replaces it, and a value with no key before it is dropped.
                String key = null;
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node node = children.item(i);
                    if (!(node instanceof Element)) continue;
                    Element child = (Element) node;
                    if ("key".equals(child.getTagName())) {
                        key = child.getTextContent();
                    } else if (key != null) {
                        dict.setObject(parse(child), key);
                        key = null;
                    }
                }
                return dict;
            }
            case "array": {
                ArrayList<Object> list = new ArrayList<>();
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    if (children.item(i) instanceof Element) list.add(parse((Element) children.item(i)));
                }
                return list;
            }
            case "string":
                return element.getTextContent();
            case "integer": {
                long value = Long.parseLong(text);
                // The value becomes an Integer when it fits, else a Long. For example, "42" gives
                // Integer 42, while "3000000000" is above 2147483647 and stays a Long.
                return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Object) (int) value : (Object) value;
            }
            case "real":
                return Double.parseDouble(text);
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "date":
                return com.altero.pugpig.container.AtomEntry.parseDate(text);
            case "data":
                return Base64.decode(text, Base64.DEFAULT);
            // An unknown tag reads as null; inside an array this adds a null element.
            default:
                return null;
        }
    }

    private PropertyList() {}
}
