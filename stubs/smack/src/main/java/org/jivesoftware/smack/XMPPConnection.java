// Stand-in for Smack's XMPPConnection (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack;

import org.jxmpp.jid.EntityFullJid;

public interface XMPPConnection {
    /** The full JID the server bound, or null before the first login. */
    EntityFullJid getUser();
}
