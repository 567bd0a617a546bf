/*
 * Checks alice's IM connection against the stub server's XMPP side: connecting and logging out, a
 * refused token, a missing account source, and a network drop and return. Each test drives im from
 * IMTestBase, reads the connect or disconnect result from an Answer, reads the listener's
 * connection events through nextEvent, and checks the server's sessions for alice.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.xmpp.XmppSession;

/**
 * I1: logging in to the IM server (SRV lookup, STARTTLS trusting the synced CA, SASL with the
 * user's access token, resource bind) and keeping the connection.
 */
public class ConnectionTest extends IMTestBase {

    /**
     * The server-side sessions open for alice; their number and JIDs show what the client logged
     * in as.
     */
    private List<XmppSession> sessions() {
        return server.xmpp().sessions("alice");
    }

    private void connect() throws Exception {
        Answer<Boolean> connected = new Answer<Boolean>() { };
        im.connect(connected);
        // Both the answer and the event are read, so no stale "connected" stays queued for a later
        // assertion.
        assertEquals(true, connected.next());
        assertEquals("connected alice", nextEvent());
    }

    @Test
    public void aliceLogsInStaysOnlineAndLogsOut() throws Exception {
        connect();

        assertTrue(im.isConnected());
        // The session JID is alice at the IM domain, with the resource the client chose.
        assertEquals("alice@im.example.test/" + im.getIMResource(), sessions().get(0).jid());
        assertFalse("ping failed", im.getConnectionManager().pingMyServer());

        Answer<Boolean> disconnected = new Answer<Boolean>() { };
        im.disconnect(disconnected);
        assertEquals(true, disconnected.next());
        assertEquals("disconnected alice", nextEvent());
        assertFalse(im.isConnected());
        // Logging out leaves no session open on the server.
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void aTokenTheServerRefusesIsASecurityError() throws Exception {
        // The expiry is one hour ahead (3,600,000 ms), so the token is unexpired on the client and
        // only the server refuses it.
        LTUserManager.getInstance().updateAccessToken("alice", "revoked-token", System.currentTimeMillis() + 3_600_000);

        Answer<Boolean> connected = new Answer<Boolean>() { };
        im.connect(connected);

        assertEquals(LTErrorInfo.ErrorCode.SECURITY_ERROR, connected.error().getErrorCode());
        // A failed login is still reported to the listener as a disconnection.
        assertEquals("disconnected alice", nextEvent());
        assertFalse(im.isConnected());
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void aUserWithoutAnAccountSourceGetsAnErrorAndNoOneElse() throws Exception {
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Errors that RxJava cannot deliver are collected here; the final assertion shows the
        // connect failure reaches only the callback.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        LTUserManager.getInstance().getUser("alice").setAccountSrc(null);

        Answer<Boolean> connected = new Answer<Boolean>() { };
        im.connect(connected);
        assertEquals(LTErrorInfo.ErrorCode.EXCEPTION, connected.error().getErrorCode());
        // the connect's scheduler is done with it
        Completable.complete().subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(im.getIMUserIDString())).blockingAwait();
        // The handler is reset before the assertion, so a failure does not leave it installed for
        // other tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), undelivered);
    }

    @Test
    public void aConnectionLostWithTheNetworkComesBackWithIt() throws Exception {
        connect();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        // The shadow reports no active network while the session is closed, then the original info
        // is restored before networkChange.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                up.getType(), up.getSubtype(), false, NetworkInfo.State.DISCONNECTED));

        // The server closes alice's sessions, and the client reports the loss as a disconnection.
        sessions().forEach(XmppSession::close);
        assertEquals("disconnected alice", nextEvent());
        assertFalse(im.isConnected());

        shadowOf(connectivity).setActiveNetworkInfo(up);
        // Reporting the network as CONNECTED brings the connection back with exactly one new
        // session.
        im.networkChange(NetworkInfo.State.CONNECTED);
        assertEquals("connected alice", nextEvent());
        assertTrue(im.isConnected());
        assertEquals(1, sessions().size());
    }
}
