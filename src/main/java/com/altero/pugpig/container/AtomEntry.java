/*
 * Reads the fields of one Atom entry directly from its DOM Element. Nothing is cached: each call
 * walks the element's direct children again. Fixed fields use childText, which takes the first
 * Atom-namespace child of a given local name and trims its text. Free-form lookups run XPath with
 * a fixed prefix table. URLs from links and queries are resolved against the owning feed's base
 * URL when there is one. Date strings are normalised into a form SimpleDateFormat accepts and then
 * tried against three patterns in turn.
 */
package com.altero.pugpig.container;

import com.altero.pugpig.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * One entry of an AtomFeed. Queries are XPath expressions relative to the entry with the prefixes
 * atom, dcterms, opds and app, for example "atom:link[@rel='icon']/@href".
 */
public class AtomEntry {
    /**
     * Binds the four prefixes to their namespace URIs. Any other prefix has no namespace, so a
     * query that uses one cannot be evaluated and the query methods return null.
     */
    private static final NamespaceContext NAMESPACES = new NamespaceContext() {
        @Override
        public String getNamespaceURI(String prefix) {
            switch (prefix) {
                case "atom": return AtomFeed.ATOM_NS;
                case "dcterms": return "http://purl.org/dc/terms/";
                case "opds": return "http://opds-spec.org/2010/catalog";
                case "app": return "http://www.w3.org/2007/app";
                default: return null;
            }
        }

        @Override
        public String getPrefix(String namespaceURI) {
            return null;
        }

        @Override
        public Iterator<String> getPrefixes(String namespaceURI) {
            return null;
        }
    };

    private final Element element;
    private final AtomFeed feed;

    public AtomEntry(Element element, AtomFeed feed) {
        this.element = element;
        this.feed = feed;
    }

    public AtomFeed feed() {
        return feed;
    }

    public Element element() {
        return element;
    }

    public String identifier() {
        return childText(element, "id");
    }

    public String title() {
        return childText(element, "title");
    }

    public String summary() {
        String summary = childText(element, "summary");
        // Falls back to the content element when the entry has no summary.
        return summary != null ? summary : childText(element, "content");
    }

    /**
     * The names of the entry's authors, joined with ", ".
     */
    public String author() {
        StringBuilder names = new StringBuilder();
        for (Element author : children(element, AtomFeed.ATOM_NS, "author")) {
            String name = childText(author, "name");
            // Authors without a name are skipped. When no author is named, the result is null
            // rather than an empty string.
            if (name == null) continue;
            if (names.length() > 0) names.append(", ");
            names.append(name);
        }
        return names.length() == 0 ? null : names.toString();
    }

    public Date publishedDate() {
        Date d = parseDate(childText(element, "published"));
        // Falls back to dcterms:issued, which childText cannot reach because it looks only in the
        // Atom namespace.
        return d != null ? d : parseDate(textOf(firstChild(element, "http://purl.org/dc/terms/", "issued")));
    }

    public Date updatedDate() {
        return parseDate(childText(element, "updated"));
    }

    /**
     * The term (or, without one, the label) of the first category with that scheme.
     */
    public String categoryWithScheme(String scheme) {
        for (Element category : children(element, AtomFeed.ATOM_NS, "category")) {
            // scheme must not be null. A category with no scheme attribute reads as the empty
            // string, so it matches only an empty scheme.
            if (scheme.equals(category.getAttribute("scheme"))) {
                String term = category.getAttribute("term");
                // For example, term="" with label="News" gives News. A category with neither
                // attribute gives the empty string.
                return term.isEmpty() && category.hasAttribute("label") ? category.getAttribute("label") : term;
            }
        }
        return null;
    }

    /**
     * The terms of every category with that scheme, in order.
     */
    public ArrayList<String> categoriesWithScheme(String scheme) {
        ArrayList<String> terms = new ArrayList<>();
        for (Element category : children(element, AtomFeed.ATOM_NS, "category")) {
            // Unlike categoryWithScheme, a missing term adds an empty string here, and the label
            // is never used.
            if (scheme.equals(category.getAttribute("scheme"))) {
                terms.add(category.getAttribute("term"));
            }
        }
        return terms;
    }

    /**
     * Every category of the entry: scheme to the list of its terms.
     */
    public Dictionary categories() {
        Dictionary categories = new Dictionary();
        for (Element category : children(element, AtomFeed.ATOM_NS, "category")) {
            // Categories without a scheme attribute are grouped under the empty-string key.
            // Duplicate terms are kept in the order they appear.
            String scheme = category.getAttribute("scheme");
            @SuppressWarnings("unchecked")
            ArrayList<String> terms = (ArrayList<String>) categories.objectForKey(scheme);
            if (terms == null) {
                terms = new ArrayList<>();
                categories.setObject(terms, scheme);
            }
            terms.add(category.getAttribute("term"));
        }
        return categories;
    }

    /**
     * The href of the first link with that rel, resolved against the feed's base URL.
     */
    public URL linkWithRel(String rel) {
        for (Element link : children(element, AtomFeed.ATOM_NS, "link")) {
            // A link without a rel attribute counts as alternate, so linkWithRel("alternate") also
            // finds such links.
            String linkRel = link.hasAttribute("rel") ? link.getAttribute("rel") : "alternate";
            if (rel.equals(linkRel)) {
                // Only the first matching link is used. If its href is malformed the result is
                // null, and later links are not tried.
                return resolve(link.getAttribute("href"));
            }
        }
        return null;
    }

    /**
     * The text the query selects (an attribute or an element's text), or null.
     */
    public String stringFromQuery(String query) {
        try {
            // Asking for a single NODE returns only the first selected node in document order,
            // even when the query matches several.
            Node node = (Node) xpath().evaluate(query, element, XPathConstants.NODE);
            return node == null ? null : textOf(node);
        } catch (Exception e) {
            // A malformed query or an unbound prefix gives null instead of throwing.
            return null;
        }
    }

    /**
     * The query's text as a URL resolved against the feed's base URL, or null.
     */
    public URL urlFromQuery(String query) {
        String value = stringFromQuery(query);
        // An empty value is treated as no value; otherwise resolving "" would return the feed's
        // base URL itself.
        return value == null || value.isEmpty() ? null : resolve(value);
    }

    /**
     * The attributes of every element the query selects, one Dictionary per element.
     */
    public ArrayList<Dictionary> attributesForNodeFromQuery(String query) {
        try {
            NodeList nodes = (NodeList) xpath().evaluate(query, element, XPathConstants.NODESET);
            ArrayList<Dictionary> result = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Dictionary attributes = new Dictionary();
                NamedNodeMap map = nodes.item(i).getAttributes();
                // A node without attributes, such as a text node, still adds an empty Dictionary,
                // so the list holds one entry per selected node.
                if (map != null) {
                    for (int j = 0; j < map.getLength(); j++) {
                        Node attribute = map.item(j);
                        attributes.setObject(attribute.getNodeValue(), AtomFeed.localName(attribute));
                    }
                }
                result.add(attributes);
            }
            return result;
        } catch (Exception e) {
            // null means the query failed, while an empty list means it selected nothing.
            return null;
        }
    }

    URL resolve(String href) {
        if (href == null) return null;
        try {
            // For example, base .../feed/ with href cover.jpg gives .../feed/cover.jpg, and an
            // absolute href ignores the base. Without a base, a relative href is malformed and
            // gives null.
            return feed != null && feed.baseURL() != null ? new URL(feed.baseURL(), href) : new URL(href);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static XPath xpath() {
        // A fresh XPath is built for each call, because XPath objects are not thread-safe and none
        // is shared.
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(NAMESPACES);
        return xpath;
    }

    static ArrayList<Element> children(Element parent, String namespace, String name) {
        ArrayList<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only direct children are checked, never deeper descendants. A null namespace matches
            // children in any namespace.
            if (node instanceof Element && name.equals(AtomFeed.localName(node))
                    && (namespace == null || namespace.equals(node.getNamespaceURI()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    static Element firstChild(Element parent, String namespace, String name) {
        ArrayList<Element> found = children(parent, namespace, name);
        return found.isEmpty() ? null : found.get(0);
    }

    static String childText(Element parent, String name) {
        return textOf(firstChild(parent, AtomFeed.ATOM_NS, name));
    }

    static String textOf(Node node) {
        if (node == null) return null;
        // An attribute gives its value; an element gives the text of all its descendants joined
        // together.
        String text = node.getNodeType() == Node.ATTRIBUTE_NODE ? node.getNodeValue() : node.getTextContent();
        return text == null ? null : text.trim();
    }

    /**
     * RFC 3339 dates as Atom writes them, with or without fractions of a second; a bare date is
     * read as midnight UTC.
     */
    public static Date parseDate(String value) {
        if (value == null || value.isEmpty()) return null;
        // Fractional seconds are dropped, so 12:30:45.123Z becomes 12:30:45Z before the zone is
        // rewritten.
        String v = value.trim().replaceAll("\\.\\d+", "");
        // A trailing Z becomes +0000 because the Z pattern letter reads only numeric offsets such
        // as +0100.
        if (v.endsWith("Z") || v.endsWith("z")) v = v.substring(0, v.length() - 1) + "+0000";
        // Removes the colon from a trailing offset: +01:00 becomes +0100.
        v = v.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // UTC matters only for the date-only pattern, which has no offset; the other two
            // patterns take the zone from the text.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date d = format.parse(v, position);
            // A parse that stops short is rejected. A value without seconds fails the first
            // pattern and matches the second. A full timestamp that the first two patterns reject
            // would parse as a date-only prefix, and this length check refuses that.
            if (d != null && position.getIndex() == v.length()) return d;
        }
        return null;
    }
}
