// Stand-in for Smack's IqData (patched Smack 4.4 fork): the envelope of the IQ whose child an
// IqProvider parses. The parser sets these values on the provider's result afterwards.
package org.jivesoftware.smack.packet;

import org.jxmpp.jid.Jid;

public final class IqData {
    private final IQ.Type type;
    private final String stanzaId;
    private final Jid from;
    private final Jid to;

    IqData(IQ.Type type, String stanzaId, Jid from, Jid to) {
        this.type = type;
        this.stanzaId = stanzaId;
        this.from = from;
        this.to = to;
    }

    public IQ.Type getType() {
        return type;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public Jid getFrom() {
        return from;
    }

    public Jid getTo() {
        return to;
    }
}
