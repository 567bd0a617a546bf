// Part of the backend stand-in: its TLS material (a stand-in CA, a server certificate signed by it
// for the XMPP domain, localhost and 127.0.0.1, and the key that signs the CA files), read from
// the PEM files beside this class.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {
    private static SSLContext serverContext;

    private Tls() {
    }

    /** TLS 1.2 context that presents the server certificate (HTTPS listener, later XMPP STARTTLS). */
    public static synchronized SSLContext serverContext() throws IOException, GeneralSecurityException {
        if (serverContext == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            char[] pw = "stub".toCharArray();
            ks.setKeyEntry("server", privateKey("server.key"), pw,
                    new Certificate[]{certificate("server.crt"), caCertificate()});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), null, null);
            serverContext = context;
        }
        return serverContext;
    }

    /** The stand-in CA that signed the server certificate. */
    public static X509Certificate caCertificate() throws IOException, GeneralSecurityException {
        return certificate("ca.crt");
    }

    /** The key whose public half is the SDK's assets/mypublic.pem. */
    static PrivateKey caSigningKey() throws IOException, GeneralSecurityException {
        return privateKey("casign.key");
    }

    private static X509Certificate certificate(String name) throws IOException, GeneralSecurityException {
        try (InputStream in = Tls.class.getResourceAsStream(name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static PrivateKey privateKey(String name) throws IOException, GeneralSecurityException {
        try (InputStream in = Tls.class.getResourceAsStream(name)) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        }
    }
}
