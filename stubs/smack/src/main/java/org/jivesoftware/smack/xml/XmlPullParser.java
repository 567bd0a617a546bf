// Stand-in for Smack's XmlPullParser (patched Smack 4.4 fork): a pull parser over Woodstox (StAX)
// with XmlPull's depth rule: the depth rises at a start tag, and an end tag has its start tag's depth.
package org.jivesoftware.smack.xml;

import com.ctc.wstx.stax.WstxInputFactory;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A final class over Woodstox in this stub, whereas Smack's XmlPullParser is an interface with
 * more methods than these.
 */
public final class XmlPullParser {
    /**
     * Smack's event enum has more values, among them START_DOCUMENT, COMMENT,
     * PROCESSING_INSTRUCTION and IGNORABLE_WHITESPACE; in this stub comments and processing
     * instructions arrive as OTHER and whitespace as TEXT_CHARACTERS.
     */
    public enum Event {
        START_ELEMENT, END_ELEMENT, TEXT_CHARACTERS, END_DOCUMENT, OTHER
    }

    private static final XMLInputFactory FACTORY = new WstxInputFactory();

    static {
        FACTORY.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        FACTORY.setProperty(XMLInputFactory.IS_COALESCING, true);
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    }

    private final XMLStreamReader reader;
    private Event event = Event.OTHER;
    private int depth;

    /** Reads the document start at once, so the peer must already be sending. */
    public XmlPullParser(Reader in) throws XmlPullParserException, IOException {
        try {
            reader = FACTORY.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    public Event next() throws XmlPullParserException, IOException {
        if (event == Event.END_ELEMENT) {
            depth--;
        }
        try {
            if (!reader.hasNext()) {
                return event = Event.END_DOCUMENT;
            }
            switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    depth++;
                    return event = Event.START_ELEMENT;
                case XMLStreamConstants.END_ELEMENT:
                    return event = Event.END_ELEMENT;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.SPACE:
                    return event = Event.TEXT_CHARACTERS;
                case XMLStreamConstants.END_DOCUMENT:
                    return event = Event.END_DOCUMENT;
                default:
                    return event = Event.OTHER;
            }
        } catch (XMLStreamException e) {
            throw failure(e);
        }
    }

    public int getDepth() {
        return depth;
    }

    /** Local name of the current start or end tag. */
    public String getName() {
        return reader.getLocalName();
    }

    public String getNamespace() {
        String ns = reader.getNamespaceURI();
        return ns == null ? "" : ns;
    }

    /** Text of a text event; null for any other event, as in XmlPull. */
    public String getText() {
        return event == Event.TEXT_CHARACTERS ? reader.getText() : null;
    }

    /** An attribute of the current start tag; namespace "" or null means an unprefixed attribute. */
    public String getAttributeValue(String namespace, String name) {
        if (event != Event.START_ELEMENT) {
            return null;
        }
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            String ns = reader.getAttributeNamespace(i);
            boolean nsMatches = (namespace == null || namespace.isEmpty()) ? (ns == null || ns.isEmpty()) : namespace.equals(ns);
            if (nsMatches && name.equals(reader.getAttributeLocalName(i))) {
                return reader.getAttributeValue(i);
            }
        }
        return null;
    }

    /** An I/O failure under the parser is thrown as itself; anything else as XmlPullParserException. */
    private static XmlPullParserException failure(XMLStreamException e) throws IOException {
        Throwable cause = e.getNestedException() != null ? e.getNestedException() : e.getCause();
        if (cause instanceof IOException) {
            throw (IOException) cause;
        }
        return new XmlPullParserException(e);
    }
}
