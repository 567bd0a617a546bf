/*
 * Test base for call tests that signs the SDK in against the in-JVM HTTPS test server:
 * behindLicence stores credentials, initialises the licence, waits for the user list and then for
 * the CA sync, in that order.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.Backend;
import com.syvatix.sdk.BehindLicence;
import com.syvatix.sdk.LTSDK;

import org.robolectric.annotation.ConscryptMode;

import java.util.Map;

import stubserver.StubServer;

/**
 * Behind the licence as the backend stand-in's alice, with the users her /wlogin gives (alice and
 * bob), and with her brand's CA synced before the call center comes up, so that the files of the
 * context domain are trusted. The stand-in's HTTPS listener runs in this JVM on the JDK's TLS, which
 * fails under Robolectric's Conscrypt provider: the tests run without it.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTestBase extends CallTestBase {

    final StubServer server = Backend.server();

    @Override
    void behindLicence() throws Exception {
        Map<String, Object> values = Backend.credentials();
        // the context domain by a name its certificate holds: the SDK checks a host of its base
        // URL's address (127.0.0.1) by DNS names only
        values.put("contextEndpoint", "localhost:" + server.httpsHostPort().split(":")[1]);
        BehindLicence.putCredentials(context, values, 0);
        // If init returns false, assertTrue fails the test before either wait below.
        assertTrue(BehindLicence.init(context, Backend.url(), "alice", "uuid-alice-0001"));
        // Blocks until the first user list arrives, so both users exist before the CA wait.
        LTSDK.getInstance().getUsers().blockingFirst();
        await(Backend.caSynced(context));
    }
}
