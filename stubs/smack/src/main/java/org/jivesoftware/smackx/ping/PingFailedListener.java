// Stand-in for Smack's PingFailedListener in the patched Smack 4.4 fork, which passes the connection.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.XMPPConnection;

public interface PingFailedListener {
    /** The server did not answer a ping within the reply timeout. */
    void pingFailed(XMPPConnection connection);
}
