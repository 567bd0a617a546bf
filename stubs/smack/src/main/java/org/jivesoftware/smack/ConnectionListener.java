// Stand-in for Smack's ConnectionListener (patched Smack 4.4 fork).
package org.jivesoftware.smack;

/**
 * connecting, connected and authenticated come on the thread that runs connect() or login();
 * connectionClosed on the thread that calls disconnect(); connectionClosedOnError on the
 * connection's reader thread.
 */
public interface ConnectionListener {
    default void connecting(XMPPConnection connection) {
    }

    default void connected(XMPPConnection connection) {
    }

    default void authenticated(XMPPConnection connection, boolean resumed) {
    }

    default void connectionClosed() {
    }

    default void connectionClosedOnError(Exception e) {
    }
}
