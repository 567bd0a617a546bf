// Part of the backend stand-in's XMPP server: one XML element of the stream, read whole (name,
// namespace declarations and attributes, text, children) or built, and written as XML.
package stubserver.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Holds one XML element as a tree: read() walks a StAX reader recursively from a start tag to its
 * matching end tag, storing prefixed names as "prefix:local", namespace declarations as xmlns
 * attributes, and character, CDATA and whitespace text. toXml() writes the element back with every
 * attribute value and text escaped, and self-closes the element when it has no text and no
 * children.
 */
final class Element {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Element> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();
    private String namespace = "";

    Element(String name) {
        this.name = name;
    }

    /** Reads the element whose start tag the reader stands on, up to its end tag. */
    static Element read(XMLStreamReader r) throws XMLStreamException {
        String prefix = r.getPrefix();
        Element e = new Element(prefix == null || prefix.isEmpty() ? r.getLocalName() : prefix + ":" + r.getLocalName());
        e.namespace = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
        for (int i = 0; i < r.getNamespaceCount(); i++) {
            String p = r.getNamespacePrefix(i);
            e.attributes.put(p == null || p.isEmpty() ? "xmlns" : "xmlns:" + p, r.getNamespaceURI(i));
        }
        for (int i = 0; i < r.getAttributeCount(); i++) {
            String p = r.getAttributePrefix(i);
            String local = r.getAttributeLocalName(i);
            e.attributes.put(p == null || p.isEmpty() ? local : p + ":" + local, r.getAttributeValue(i));
        }
        while (true) {
            int event = r.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                e.children.add(read(r));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                    || event == XMLStreamConstants.SPACE) {
                e.text.append(r.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return e;
            }
        }
    }

    String attr(String key) {
        return attributes.get(key);
    }

    /** The namespace the element is in, "" for none. */
    String namespace() {
        return namespace;
    }

    Element child(String childName) {
        for (Element c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    /** Sets an attribute; a null value leaves it out. */
    Element set(String key, String value) {
        if (value != null) {
            attributes.put(key, value);
        }
        return this;
    }

    Element add(Element c) {
        children.add(c);
        return this;
    }

    Element text(String t) {
        text.append(t);
        return this;
    }

    String toXml() {
        StringBuilder sb = new StringBuilder("<").append(name);
        attributes.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
        if (text.length() == 0 && children.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>').append(escape(text.toString()));
        children.forEach(c -> sb.append(c.toXml()));
        return sb.append("</").append(name).append('>').toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
