// Stand-in for Smack's XMPPTCPConnectionConfiguration (patched Smack 4.4 fork): only the members
// 003_im calls, including the fork's Builder.setResourceString.
package org.jivesoftware.smack.tcp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public final class XMPPTCPConnectionConfiguration extends ConnectionConfiguration {
    final DomainBareJid xmppDomain;
    final String host;
    final int port;
    final String resource;
    final String username;
    final String password;
    final String[] enabledSSLProtocols;
    final String[] enabledSSLCiphers;
    final SslContextFactory sslContextFactory;
    final X509TrustManager customX509TrustManager;
    final HostnameVerifier hostnameVerifier;

    private XMPPTCPConnectionConfiguration(Builder b) {
        xmppDomain = b.xmppDomain;
        host = b.host;
        port = b.port;
        resource = b.resource;
        username = b.username;
        password = b.password;
        enabledSSLProtocols = b.enabledSSLProtocols;
        enabledSSLCiphers = b.enabledSSLCiphers;
        sslContextFactory = b.sslContextFactory;
        customX509TrustManager = b.customX509TrustManager;
        hostnameVerifier = b.hostnameVerifier;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public static final class Builder {
        private DomainBareJid xmppDomain;
        private String host;
        private int port = 5222;
        private String resource;
        private String username;
        private String password;
        private String[] enabledSSLProtocols;
        private String[] enabledSSLCiphers;
        private SslContextFactory sslContextFactory;
        private X509TrustManager customX509TrustManager;
        private HostnameVerifier hostnameVerifier;

        private Builder() {
        }

        /** The XMPP service domain: sent in the stream header and checked against the certificate. */
        public Builder setXmppDomain(String domain) throws XmppStringprepException {
            xmppDomain = JidCreate.domainBareFrom(domain);
            return this;
        }

        /** Host to connect to; without it the service domain itself (no SRV lookup here). */
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        /** The resource asked for in resource binding. */
        public Builder setResourceString(String resource) {
            this.resource = resource;
            return this;
        }

        /** Only "required" exists: STARTTLS is always negotiated. */
        public Builder setSecurityMode(SecurityMode securityMode) {
            // The argument is ignored in this stub, while Smack uses the security mode to choose
            // whether TLS is disabled, used if possible, or required.
            return this;
        }

        /** Stream compression (XEP-0138) is optional and not done by the stand-in. */
        public Builder setCompressionEnabled(boolean enabled) {
            // Ignored in this stub, while Smack keeps the flag and uses stream compression when it
            // is true and the server offers compression.
            return this;
        }

        /** The stand-in never sends an initial presence at login (callers pass false). */
        public Builder setSendPresence(boolean sendPresence) {
            // Ignored in this stub, while Smack sends an initial presence at login when this is
            // true, which is its default.
            return this;
        }

        /** SASL authcid and password. */
        public Builder setUsernameAndPassword(String username, String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        public Builder setEnabledSSLProtocols(String[] protocols) {
            enabledSSLProtocols = protocols;
            return this;
        }

        /** Cipher suites the TLS socket may use (those the runtime lacks are dropped). */
        public Builder setEnabledSSLCiphers(String[] ciphers) {
            enabledSSLCiphers = ciphers;
            return this;
        }

        public Builder setSslContextFactory(SslContextFactory factory) {
            sslContextFactory = factory;
            return this;
        }

        /**
         * Trusts the server certificate. Without an SslContextFactory it makes the SSLContext; with
         * one it checks the server chain once more after the handshake.
         */
        public Builder setCustomX509TrustManager(X509TrustManager trustManager) {
            customX509TrustManager = trustManager;
            return this;
        }

        /** Checks the TLS session against the XMPP service domain after the handshake. */
        public Builder setHostnameVerifier(HostnameVerifier verifier) {
            hostnameVerifier = verifier;
            return this;
        }

        public XMPPTCPConnectionConfiguration build() {
            return new XMPPTCPConnectionConfiguration(this);
        }
    }
}
