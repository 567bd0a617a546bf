/*
 * Builds one TLS SSLContext around a single trust manager. For a server chain, that manager first
 * asks the platform's default trust store and, only when that store rejects, a key store made from
 * the certificates in the CA directory. Both stores are rebuilt on every check, so nothing is
 * cached between connections. The host parsed from the URL is the only entry getCADomains lists.
 */
package com.syvatix.sdk.setting;

import android.content.Context;
import android.net.Uri;

import com.syvatix.sdk.LTSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS trust of the SDK: the system's CAs plus the CA certificates (*.der) that the CA sync keeps in
 * the SDK's CA directory, read at each check so that a newly synced CA is trusted at once.
 */
public class LTSocketFactory {

    private final File caDir;
    private final String domain;
    private final X509TrustManager trustManager;
    private final SSLContext sslContext;

    public LTSocketFactory(Context context, String url) {
        // The same path as SyncConfigBase's CA directory under the app's files dir; it need not
        // exist yet.
        this.caDir = new File(context.getFilesDir(), "LTSDK/CA");
        // A URL with a scheme yields its host. A bare domain without a scheme has no parsed host,
        // so it is kept as given, and a null URL leaves domain null.
        String host = url == null ? null : Uri.parse(url).getHost();
        this.domain = host != null ? host : url;
        this.trustManager = new LTX509TrustManager();
        try {
            sslContext = SSLContext.getInstance("TLS");
            // With no key managers, no client certificate is offered; the null random source lets
            // the provider pick its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (Exception e) {
            // Any setup failure escapes as an unchecked IllegalStateException, so the constructor
            // can throw.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Trust for a connection to domain (the IM server), in the SDK's context.
     */
    public LTSocketFactory(String domain) {
        this(LTSDK.getContext(), domain);
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslContext.getSocketFactory();
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }

    public X509TrustManager systemDefaultTrustManager() {
        // Returns the same combined manager as getLTX509TrustManager, not the platform one.
        return trustManager;
    }

    public X509TrustManager getLTX509TrustManager() {
        return trustManager;
    }

    /**
     * Hosts that get strict hostname verification.
     */
    public List<String> getCADomains() {
        // Empty when the URL was null; otherwise it holds one entry.
        return domain == null ? Collections.emptyList() : Collections.singletonList(domain);
    }

    private static X509TrustManager trustManagerOf(KeyStore keyStore) throws Exception {
        // Uses the platform's default algorithm; a null key store makes the factory fall back to
        // the system's default trust store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Takes the first X509 manager the factory offers.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    private List<X509Certificate> syncedCAs() {
        List<X509Certificate> certificates = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable, which leads to an
        // empty list.
        File[] files = caDir.listFiles((dir, name) -> name.endsWith(".der"));
        if (files != null) {
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    // Uses a fresh X.509 factory for each file; each file must hold one DER
                    // certificate.
                    certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
                } catch (Exception e) {
                    // a file that is not a certificate is not trusted
                }
            }
        }
        return certificates;
    }

    private class LTX509TrustManager implements X509TrustManager {

        private X509TrustManager system() {
            try {
                return trustManagerOf(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private X509TrustManager synced() throws CertificateException {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null gives an empty in-memory store.
                keyStore.load(null, null);
                // The aliases ca0, ca1, and so on follow the file order and only keep the entries
                // unique in the store.
                int i = 0;
                for (X509Certificate certificate : syncedCAs()) {
                    keyStore.setCertificateEntry("ca" + i++, certificate);
                }
                return trustManagerOf(keyStore);
            } catch (Exception e) {
                // Any failure while building the store is reported as a certificate failure, so
                // the chain is rejected.
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are judged by the platform store only.
            system().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                system().checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // Reached only when the platform rejects the chain; if the synced CAs reject it
                // too, their exception is the one thrown.
                synced().checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The union of platform and synced issuers, read again on every call.
            List<X509Certificate> issuers = new ArrayList<>(Arrays.asList(system().getAcceptedIssuers()));
            issuers.addAll(syncedCAs());
            return issuers.toArray(new X509Certificate[0]);
        }
    }
}
