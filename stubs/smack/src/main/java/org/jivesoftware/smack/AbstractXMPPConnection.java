// Stand-in for Smack's AbstractXMPPConnection (patched Smack 4.4 fork): listeners, answers to
// sendAsync and the delivery of incoming stanzas; XMPPTCPConnection does the socket work.
package org.jivesoftware.smack;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.EntityFullJid;

public abstract class AbstractXMPPConnection implements XMPPConnection {
    private static final Logger LOGGER = Logger.getLogger(AbstractXMPPConnection.class.getName());

    protected volatile boolean connected;
    protected volatile boolean authenticated;
    protected volatile EntityFullJid user;
    /** Counts disconnect() calls, so that a reconnection started before one gives up. */
    protected final AtomicInteger disconnects = new AtomicInteger();

    private volatile long replyTimeout = 5000;
    private final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final Map<StanzaListener, StanzaFilter> asyncListeners = new ConcurrentHashMap<>();
    private final Map<SmackFuture<Stanza>, StanzaFilter> replyCollectors = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> managers = new ConcurrentHashMap<>();
    /** One thread, so async listeners see stanzas in arrival order; it ends when idle. */
    private final ExecutorService listenerExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "Smack Listener Processor");
                thread.setDaemon(true);
                return thread;
            });

    public abstract AbstractXMPPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException;

    public abstract void login() throws XMPPException, SmackException, IOException, InterruptedException;

    public abstract void disconnect();

    public abstract void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public EntityFullJid getUser() {
        return user;
    }

    /** Milliseconds to wait for an answer during login and for sendAsync's default users. */
    public void setReplyTimeout(long timeout) {
        replyTimeout = timeout;
    }

    public long getReplyTimeout() {
        return replyTimeout;
    }

    /** This connection's one instance of a manager class (PingManager, Roster, ...), made on first use. */
    @SuppressWarnings("unchecked")
    public <M> M getManager(Class<M> type, Function<AbstractXMPPConnection, M> factory) {
        return (M) managers.computeIfAbsent(type, t -> factory.apply(this));
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** The listener gets every incoming stanza the filter accepts, on the listener thread. Adding it again replaces its filter. */
    public void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter) {
        asyncListeners.put(listener, filter);
    }

    /**
     * Sends the stanza and completes with the first incoming stanza the filter accepts: an error
     * answer fails with XMPPErrorException, no answer within timeout milliseconds fails with
     * NoResponseException, a send on a closed connection with NotConnectedException.
     */
    public SmackFuture<Stanza> sendAsync(Stanza stanza, StanzaFilter replyFilter, long timeout) {
        SmackFuture<Stanza> future = new SmackFuture<>();
        replyCollectors.put(future, replyFilter);
        future.whenComplete((reply, failure) -> replyCollectors.remove(future));
        CompletableFuture.delayedExecutor(timeout, TimeUnit.MILLISECONDS).execute(() -> future.completeExceptionally(
                new SmackException.NoResponseException("No response received within reply timeout. Timeout was " + timeout + "ms")));
        try {
            sendStanza(stanza);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    protected void notifyConnectionListeners(Consumer<ConnectionListener> call) {
        for (ConnectionListener listener : connectionListeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "connection listener failed", e);
            }
        }
    }

    /** Called on the reader thread for each incoming stanza. Server pings (XEP-0199) are answered here. */
    protected void processStanza(Stanza stanza) {
        // Only pings are answered here, and other get or set IQs pass on unanswered. Smack replies
        // with an error to an IQ request that has no registered handler.
        if (stanza instanceof IQ && ((IQ) stanza).getType() == IQ.Type.get
                && "urn:xmpp:ping".equals(((IQ) stanza).getChildElementNamespace())) {
            try {
                sendStanza(IQ.createResultIQ((IQ) stanza));
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                LOGGER.log(Level.FINE, "ping answer not sent", e);
            }
            return;
        }
        replyCollectors.forEach((future, filter) -> {
            if (filter.accept(stanza)) {
                if (stanza.getError() != null) {
                    future.completeExceptionally(new XMPPException.XMPPErrorException(stanza));
                } else {
                    future.complete(stanza);
                }
            }
        });
        asyncListeners.forEach((listener, filter) -> {
            if (filter == null || filter.accept(stanza)) {
                listenerExecutor.execute(() -> {
                    try {
                        listener.processStanza(stanza);
                    } catch (RuntimeException e) {
                        LOGGER.log(Level.WARNING, "stanza listener failed", e);
                    }
                });
            }
        });
    }
}
