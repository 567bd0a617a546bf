// Stand-in for Smack's ReconnectionListener (patched Smack 4.4 fork).
package org.jivesoftware.smack;

/** Called on the reconnection thread of ReconnectionManager. */
public interface ReconnectionListener {
    /** Seconds left before the next attempt; 0 right before it. */
    void reconnectingIn(int seconds);

    /** One attempt failed; another follows after the delay while reconnection stays enabled. */
    void reconnectionFailed(Exception e);
}
