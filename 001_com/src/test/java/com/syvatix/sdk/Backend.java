/*
 * Holds one StubServer for the whole JVM, started on first use. On top of it, it builds the
 * helpers the tests need: the server's URL, licence credentials in the SDK's types, a CA sync
 * check, DNS routing and a cached init.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The backend stand-in, one for every test class in the JVM: the SDK's HTTP clients are singletons
 * that keep the base URL they were first built with. Stopped when the JVM ends.
 */
public final class Backend {

    private static StubServer server;

    private Backend() {
    }

    /**
     * synchronized so that test classes in one JVM start the server only once. The shutdown hook
     * is added once, together with the start.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (Exception e) {
                // Wrapped in an unchecked exception so that field initializers can call server()
                // without declaring exceptions.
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
        // A copy, so callers such as CASyncTest can change values without touching the server's
        // map.
        Map<String, Object> values = new HashMap<>(server().credentialValues());
        // Integers become Booleans, 1 giving true and 0 giving false. All other values stay as
        // they are.
        values.replaceAll((key, value) -> value instanceof Integer ? (Integer) value != 0 : value);
        return values;
    }

    /**
     * Whether init's own CA sync is done: the stand-in's CA in place and its download gone (a second
     * sync of the same endpoint at once would race with it).
     */
    public static BooleanSupplier caSynced(Context context) {
        String ca = server().state().data().caName;
        // The File objects are fixed when the supplier is made, and whether the files exist is
        // checked again on each call.
        File der = new File(context.getFilesDir(), "LTSDK/CA/" + ca + ".der");
        File zip = new File(context.getFilesDir(), "LTSDK/DeviceID/" + ca + ".zip");
        return () -> der.exists() && !zip.exists();
    }

    /** Sets the device's DNS server to the stand-in's responder. */
    public static void useDnsResponder(Context context) throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        LinkProperties links = new LinkProperties();
        links.setDnsServers(List.of(InetAddress.getByName(server().dnsAddress())));
        // The Robolectric shadow sets these link properties on the active network.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), links);
    }

    /** Init as the stand-in's user, behind the licence with the stand-in's credentials. */
    public static void initBehindLicence(Context context, String userID, String uuid) {
        // An age of 0 makes the cached credentials look freshly written.
        BehindLicence.putCredentials(context, credentials(), 0);
        assertTrue(BehindLicence.init(context, url(), userID, uuid));
    }
}
