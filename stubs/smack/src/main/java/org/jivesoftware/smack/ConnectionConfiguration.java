// Stand-in for Smack's ConnectionConfiguration (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack;

import javax.net.ssl.SSLContext;

public abstract class ConnectionConfiguration {
    /** Only "required" is called: the stand-in always negotiates STARTTLS. */
    public enum SecurityMode {
        /**
         * Smack's SecurityMode also has ifpossible and disabled.
         */
        required
    }

    /** Gives the SSLContext used for STARTTLS. */
    public interface SslContextFactory {
        SSLContext createSslContext();
    }

    public abstract String getResource();

    public abstract String getUsername();
}
