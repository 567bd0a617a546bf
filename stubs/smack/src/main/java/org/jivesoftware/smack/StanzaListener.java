// Stand-in for Smack's StanzaListener (patched Smack 4.4 fork).
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Stanza;

public interface StanzaListener {
    /**
     * Smack's processStanza also declares NotConnectedException, InterruptedException and
     * NotLoggedInException. This one declares no checked exceptions.
     */
    void processStanza(Stanza stanza);
}
