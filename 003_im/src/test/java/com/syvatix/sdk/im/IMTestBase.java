package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.syvatix.sdk.Backend;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Alice behind the licence against the backend stand-in: the users loaded from /wlogin, the
 * stand-in CA synced by init, the device's DNS server set to the stand-in's responder (whose SRV answer
 * names the XMPP port), and alice's IM manager with a listener that records connection events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IMTestBase {

    final Application context = RuntimeEnvironment.getApplication();
    final StubServer server = Backend.server();
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    LTIMManager im;

    @Before
    public void setUpIM() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        LTSDK.getInstance().getUsers().blockingFirst();
        // init's own CA sync is done when the CA is in place and its download is gone (a second
        // sync of the same endpoint at once would race with it)
        File ca = new File(context.getFilesDir(), "LTSDK/CA/stubca.der");
        File download = new File(context.getFilesDir(), "LTSDK/DeviceID/stubca.zip");
        await(() -> ca.exists() && !download.exists());
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        LinkProperties links = new LinkProperties();
        links.setDnsServers(List.of(InetAddress.getByName(server.dnsAddress())));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), links);
        im = LTSDK.getInstance().getIMManager("alice");
        im.setManagerListener(new LTIMManagerListener() {
            @Override
            public void onConnected(String userID) {
                events.add("connected " + userID);
            }

            @Override
            public void onDisconnected(String userID) {
                events.add("disconnected " + userID);
            }
        });
    }

    @After
    public void cleanUp() {
        LTSDK.clean(context).blockingFirst();
    }

    /**
     * The user's IM manager, logged in (bob is bound to alice, so both are users of this SDK),
     * with the listener if one is given.
     */
    LTIMManager login(String userID, LTIMManagerListener listener) throws Exception {
        LTIMManager manager = LTSDK.getInstance().getIMManager(userID);
        if (listener != null) {
            manager.setManagerListener(listener);
        }
        Answer<Boolean> connected = new Answer<>();
        manager.connect(connected);
        assertEquals(true, connected.get());
        return manager;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The next connection event within 30 s, or null. */
    String nextEvent() throws InterruptedException {
        return events.poll(30, TimeUnit.SECONDS);
    }

    /** A callback whose result or error get() waits for. */
    static final class Answer<T> implements LTCallbackResultListener<T> {
        private final CompletableFuture<Object> done = new CompletableFuture<>();

        @Override
        public void onResult(T result) {
            done.complete(result);
        }

        @Override
        public void onError(LTErrorInfo errorInfo) {
            done.complete(errorInfo);
        }

        Object get() throws Exception {
            return done.get(30, TimeUnit.SECONDS);
        }
    }
}
