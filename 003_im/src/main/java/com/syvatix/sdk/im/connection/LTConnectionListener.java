/*
 * Callbacks from the connection manager to the IM manager, covering connect, authentication
 * (resumed or not), normal and error closes, and failed authorisation.
 */
package com.syvatix.sdk.im.connection;

import org.jivesoftware.smack.XMPPConnection;

/**
 * What the connection manager tells the IM manager about its connection.
 */
public interface LTConnectionListener {

    void connected(XMPPConnection connection);

    void authenticated(XMPPConnection connection, boolean resumed);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void authorizedFail();
}
