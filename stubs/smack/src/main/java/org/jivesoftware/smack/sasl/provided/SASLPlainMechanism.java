// Stand-in for Smack's SASLPlainMechanism (patched Smack 4.4 fork).
package org.jivesoftware.smack.sasl.provided;

import java.nio.charset.StandardCharsets;

import org.jivesoftware.smack.sasl.SASLMechanism;

/** RFC 4616: no authorization identity, authcid = username. */
public class SASLPlainMechanism extends SASLMechanism {
    @Override
    public String getName() {
        return "PLAIN";
    }

    @Override
    public byte[] getAuthenticationText(String username, String password) {
        return ("\0" + username + "\0" + password).getBytes(StandardCharsets.UTF_8);
    }
}
