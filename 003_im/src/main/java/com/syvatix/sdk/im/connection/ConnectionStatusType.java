/*
 * IM connection states; ordinal() follows the declared order, from NEW to DISCONNECTED.
 */
package com.syvatix.sdk.im.connection;

/**
 * The state of a user's IM connection: no connection manager (NEW), no connection yet
 * (INITIALIZED), connected but not logged in (CONNECTED), logged in (ONLINE), or closed.
 */
public enum ConnectionStatusType {
    NEW,
    INITIALIZED,
    CONNECTED,
    ONLINE,
    DISCONNECTED
}
