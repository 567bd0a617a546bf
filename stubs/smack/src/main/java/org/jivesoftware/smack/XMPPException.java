// Stand-in for Smack's XMPPException and the nested kinds 003_im uses (patched Smack 4.4 fork).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Stanza;

public abstract class XMPPException extends Exception {
    protected XMPPException(String message) {
        super(message);
    }

    /** An answer of type "error". */
    public static class XMPPErrorException extends XMPPException {
        public XMPPErrorException(Stanza stanza) {
            super("XMPP error reply received from " + stanza.getFrom() + ": " + stanza.getError());
        }
    }

    /** The server sent a stream error and closed the stream. */
    public static class StreamErrorException extends XMPPException {
        /**
         * The condition comes in as a plain string here, where Smack's constructor takes a
         * StreamError.
         */
        public StreamErrorException(String condition) {
            super(condition);
        }
    }
}
