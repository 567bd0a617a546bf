// Stand-in for Smack's SASLMechanism (patched Smack 4.4 fork): mechanisms with an initial response only.
package org.jivesoftware.smack.sasl;

public abstract class SASLMechanism {
    public abstract String getName();

    /** The initial response sent in the auth element (before base64). */
    public abstract byte[] getAuthenticationText(String username, String password);
}
