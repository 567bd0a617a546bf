// Stand-in for Smack's Stanza (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack.packet;

import java.util.UUID;

import org.jxmpp.jid.Jid;

/**
 * Base of IQ, Message and Presence. The fork's developerID goes on the wire as a plain attribute
 * of the stanza element: {@code <message developerID="brand" ...>}, {@code <iq developerID="brand" ...>}.
 */
public abstract class Stanza {
    private String stanzaId = UUID.randomUUID().toString();
    private Jid from;
    private Jid to;
    private String developerID;
    String error;

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public Jid getFrom() {
        return from;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public Jid getTo() {
        return to;
    }

    public void setTo(Jid to) {
        this.to = to;
    }

    public void setDeveloperID(String developerID) {
        this.developerID = developerID;
    }

    /** The condition of an error answer (e.g. "item-not-found"), or null when this is no error. */
    public String getError() {
        return error;
    }

    /** The stanza as XML; the enclosing namespace is always jabber:client here. */
    public abstract CharSequence toXML(String enclosingNamespace);

    @Override
    public String toString() {
        // Gives the full stanza XML, whereas Smack's own toString gives a short bracketed summary
        // of the stanza's attributes.
        return toXML(null).toString();
    }

    /** Opens the element with the attributes every stanza shares; the caller closes the start tag. */
    StringBuilder open(String element, String type) {
        StringBuilder sb = new StringBuilder("<").append(element);
        attr(sb, "id", stanzaId);
        attr(sb, "from", from);
        attr(sb, "to", to);
        attr(sb, "type", type);
        attr(sb, "developerID", developerID);
        return sb;
    }

    static void attr(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
