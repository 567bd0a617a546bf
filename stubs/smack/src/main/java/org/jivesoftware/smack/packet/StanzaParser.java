// Part of the Smack stand-in (patched Smack 4.4 fork): turns a top-level stream element into a Stanza.
package org.jivesoftware.smack.packet;

import java.io.IOException;

import org.jivesoftware.smack.provider.IqProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

public final class StanzaParser {
    private static final XmlEnvironment ENVIRONMENT = new XmlEnvironment();

    private StanzaParser() {
    }

    /**
     * Reads the element whose start tag the parser stands on, up to its end tag. Gives null for an
     * element that is no iq, message or presence. The child of an iq goes to the IqProvider
     * registered for its name and namespace; without one the IQ keeps only that name.
     */
    public static Stanza parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String name = parser.getName();
        String id = parser.getAttributeValue("", "id");
        String type = parser.getAttributeValue("", "type");
        Jid from = jid(parser.getAttributeValue("", "from"));
        Jid to = jid(parser.getAttributeValue("", "to"));
        String error = null;
        String body = null;
        IQ iq = null;
        while (true) {
            XmlPullParser.Event event = parser.next();
            if (event == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth) {
                break;
            }
            if (event != XmlPullParser.Event.START_ELEMENT) {
                continue;
            }
            String child = parser.getName();
            if (child.equals("error")) {
                error = errorCondition(parser);
            } else if (name.equals("message") && child.equals("body")) {
                body = text(parser);
            } else if (name.equals("iq") && iq == null) {
                IqProvider<?> provider = ProviderManager.getIQProvider(child, parser.getNamespace());
                if (provider != null) {
                    iq = provider.parse(parser, parser.getDepth(), new IqData(IQ.Type.from(type), id, from, to), ENVIRONMENT);
                } else {
                    iq = new IQ.Plain(child, parser.getNamespace());
                    skip(parser);
                }
            } else {
                // Every other child is dropped, so message subjects and extensions and presence
                // priority, show and status never reach the parsed stanza, unlike Smack's parser,
                // which keeps them.
                skip(parser);
            }
        }

        Stanza stanza;
        if (name.equals("message")) {
            Message message = new Message();
            message.setType(Message.Type.from(type));
            message.setBody(body);
            stanza = message;
        } else if (name.equals("presence")) {
            stanza = new Presence(Presence.Type.from(type));
        } else if (name.equals("iq")) {
            if (iq == null) {
                iq = new IQ.Plain(null, null);
            }
            iq.setType(IQ.Type.from(type));
            stanza = iq;
        } else {
            return null;
        }
        stanza.setStanzaId(id);
        stanza.setFrom(from);
        stanza.setTo(to);
        stanza.error = error == null && "error".equals(type) ? "undefined-condition" : error;
        return stanza;
    }

    private static Jid jid(String value) {
        try {
            return value == null ? null : JidCreate.from(value);
        } catch (IOException e) {
            return null;
        }
    }

    /** The name of the first child of an error element other than text. */
    private static String errorCondition(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String condition = "undefined-condition";
        boolean found = false;
        XmlPullParser.Event event;
        while (!((event = parser.next()) == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth)) {
            if (!found && event == XmlPullParser.Event.START_ELEMENT && parser.getDepth() == depth + 1
                    && !parser.getName().equals("text")) {
                condition = parser.getName();
                found = true;
            }
        }
        return condition;
    }

    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        StringBuilder sb = new StringBuilder();
        while (!(parser.next() == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth)) {
            if (parser.getText() != null) {
                sb.append(parser.getText());
            }
        }
        return sb.toString();
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == depth)) {
            // up to the element's own end tag
        }
    }
}
