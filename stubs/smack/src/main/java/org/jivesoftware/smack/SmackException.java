// Stand-in for Smack's SmackException and the nested kinds 003_im catches (patched Smack 4.4 fork).
package org.jivesoftware.smack;

public class SmackException extends Exception {
    public SmackException(String message) {
        super(message);
    }

    public SmackException(String message, Throwable cause) {
        super(message, cause);
    }

    public static class NoResponseException extends SmackException {
        public NoResponseException(String message) {
            super(message);
        }
    }

    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    public static class AlreadyConnectedException extends SmackException {
        public AlreadyConnectedException() {
            super("Client is already connected");
        }
    }

    public static class AlreadyLoggedInException extends SmackException {
        public AlreadyLoggedInException() {
            super("Client is already logged in");
        }
    }

    /** The TCP connection to the server could not be made; the message names the address and cause. */
    public static class ConnectionException extends SmackException {
        public ConnectionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
