// Stand-in for Smack's PingManager (XEP-0199; patched Smack 4.4 fork): only the members 003_im calls.
// Server pings to the client are answered by the connection itself.
package org.jivesoftware.smackx.ping;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.Jid;

/**
 * While the connection is authenticated, pings the server every interval seconds on a timer thread.
 * A ping without answer within the reply timeout calls pingFailed on that thread (or on the thread
 * of pingMyServer's caller).
 */
public final class PingManager implements ConnectionListener {
    private static final Timer TIMER = new Timer("Smack Ping", true);

    private final AbstractXMPPConnection connection;
    private final Set<PingFailedListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Starts at 0, so nothing is pinged until setPingInterval is called, while Smack's PingManager
     * pings every 30 minutes by default.
     */
    private int pingInterval;
    private TimerTask task;

    private PingManager(AbstractXMPPConnection connection) {
        this.connection = connection;
        connection.addConnectionListener(this);
    }

    public static PingManager getInstanceFor(AbstractXMPPConnection connection) {
        return connection.getManager(PingManager.class, PingManager::new);
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        listeners.add(listener);
    }

    /** Seconds between pings; 0 or less stops them. */
    public synchronized void setPingInterval(int seconds) {
        pingInterval = seconds;
        schedule();
    }

    /**
     * True when the server answered (an error answer counts too). False, after telling the ping
     * failed listeners, when no answer came within the reply timeout.
     */
    public boolean pingMyServer() throws SmackException.NotConnectedException, InterruptedException {
        if (!connection.isAuthenticated()) {
            throw new SmackException.NotConnectedException();
        }
        Ping ping = new Ping(connection.getUser().asDomainBareJid());
        String id = ping.getStanzaId();
        boolean answered;
        try {
            connection.sendAsync(ping, s -> id.equals(s.getStanzaId()), connection.getReplyTimeout()).get();
            answered = true;
        } catch (ExecutionException e) {
            if (e.getCause() instanceof SmackException.NotConnectedException) {
                throw (SmackException.NotConnectedException) e.getCause();
            }
            answered = e.getCause() instanceof XMPPException.XMPPErrorException;
        }
        if (!answered) {
            listeners.forEach(l -> l.pingFailed(connection));
        }
        return answered;
    }

    @Override
    public void authenticated(XMPPConnection c, boolean resumed) {
        reschedule();
    }

    @Override
    public void connectionClosed() {
        reschedule();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        reschedule();
    }

    private synchronized void reschedule() {
        schedule();
    }

    private void schedule() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (pingInterval > 0 && connection.isAuthenticated()) {
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        pingMyServer();
                    } catch (SmackException.NotConnectedException | InterruptedException | RuntimeException e) {
                        // not connected any more: the connection listeners hear of it
                    }
                }
            };
            // Pings at a fixed rate even while other stanzas arrive, unlike Smack, which counts
            // the interval from the last stanza received and skips the ping when the server was
            // heard from recently.
            TIMER.schedule(task, pingInterval * 1000L, pingInterval * 1000L);
        }
    }

    /** {@code <iq type="get"><ping xmlns="urn:xmpp:ping"/></iq>} */
    private static final class Ping extends IQ {
        Ping(Jid to) {
            super("ping", "urn:xmpp:ping");
            setTo(to);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            return xml;
        }
    }
}
