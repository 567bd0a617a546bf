package com.syvatix.sdk.im.connection;

/**
 * TLS settings of the IM connection.
 */
public class XMPPCertPins {

    /**
     * The TLS 1.2 cipher suites the connection offers (forward secret, AEAD).
     */
    public static final String[] SSL_IDEAL_CIPHER_SUITES_API_20 = {
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256"
    };
}
