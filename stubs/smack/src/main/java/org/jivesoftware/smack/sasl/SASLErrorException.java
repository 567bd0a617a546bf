// Stand-in for Smack's SASLErrorException (patched Smack 4.4 fork).
package org.jivesoftware.smack.sasl;

import org.jivesoftware.smack.XMPPException;

/** The server answered the authentication with failure; the message reads "SASLError using PLAIN: not-authorized". */
public class SASLErrorException extends XMPPException {
    public SASLErrorException(String mechanism, String condition) {
        super("SASLError using " + mechanism + ": " + condition);
    }
}
