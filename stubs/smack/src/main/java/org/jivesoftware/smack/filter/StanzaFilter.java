// Stand-in for Smack's StanzaFilter (patched Smack 4.4 fork).
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Stanza;

public interface StanzaFilter {
    boolean accept(Stanza stanza);
}
