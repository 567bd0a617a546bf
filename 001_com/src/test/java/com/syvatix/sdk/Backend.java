package com.syvatix.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The backend stand-in, one for every test class in the JVM: the SDK's HTTP clients are singletons
 * that keep the base URL they were first built with. Stopped when the JVM ends.
 */
public final class Backend {

    private static StubServer server;

    private Backend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    public static String url() {
        return server().httpUrl();
    }

    /**
     * What a successful licence check gives, for BehindLicence.putCredentials: the access flags
     * (1 on the wire) as the Booleans of Credentials.
     */
    public static Map<String, Object> credentials() {
        Map<String, Object> values = new HashMap<>(server().credentialValues());
        values.replaceAll((key, value) -> value instanceof Integer ? (Integer) value != 0 : value);
        return values;
    }

    /** Init as the stand-in's user, behind the licence with the stand-in's credentials. */
    public static void initBehindLicence(Context context, String userID, String uuid) {
        BehindLicence.putCredentials(context, credentials(), 0);
        assertTrue(BehindLicence.init(context, url(), userID, uuid));
    }
}
