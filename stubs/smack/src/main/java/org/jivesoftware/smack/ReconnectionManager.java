// Stand-in for Smack's ReconnectionManager (patched Smack 4.4 fork): only the members 003_im calls.
package org.jivesoftware.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * When enabled, a connection closed on error is logged in again on a thread of its own: after the
 * fixed delay (reconnectingIn counts it down each second) it runs connect() and login(); a failed
 * attempt goes to reconnectionFailed and the next one follows after the delay. It stops on success,
 * when disabled, or when disconnect() is called.
 */
public final class ReconnectionManager implements ConnectionListener {

    private final AbstractXMPPConnection connection;
    private final Set<ReconnectionListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean enabled;
    /**
     * Every wait here is this fixed delay. In Smack the default policy is a randomly increasing
     * delay, and setFixedDelay switches it to a fixed one.
     */
    private volatile int fixedDelay = 15;
    private Thread thread;

    private ReconnectionManager(AbstractXMPPConnection connection) {
        this.connection = connection;
        connection.addConnectionListener(this);
    }

    public static ReconnectionManager getInstanceFor(AbstractXMPPConnection connection) {
        return connection.getManager(ReconnectionManager.class, ReconnectionManager::new);
    }

    public void enableAutomaticReconnection() {
        enabled = true;
    }

    public void disableAutomaticReconnection() {
        enabled = false;
    }

    public void addReconnectionListener(ReconnectionListener listener) {
        listeners.add(listener);
    }

    public void removeReconnectionListener(ReconnectionListener listener) {
        listeners.remove(listener);
    }

    /** Seconds between attempts. */
    public void setFixedDelay(int seconds) {
        fixedDelay = seconds;
    }

    @Override
    public synchronized void connectionClosedOnError(Exception e) {
        if (!enabled || (thread != null && thread.isAlive())) {
            return;
        }
        int epoch = connection.disconnects.get();
        thread = new Thread(() -> reconnect(epoch), "Smack Reconnection Manager");
        thread.setDaemon(true);
        thread.start();
    }

    private boolean wanted(int epoch) {
        return enabled && connection.disconnects.get() == epoch && !connection.isAuthenticated();
    }

    private void reconnect(int epoch) {
        while (wanted(epoch)) {
            try {
                for (int left = fixedDelay; left > 0; left--) {
                    if (!wanted(epoch)) {
                        return;
                    }
                    int seconds = left;
                    listeners.forEach(l -> l.reconnectingIn(seconds));
                    Thread.sleep(1000);
                }
                if (!wanted(epoch)) {
                    return;
                }
                listeners.forEach(l -> l.reconnectingIn(0));
                if (!connection.isConnected()) {
                    connection.connect();
                }
                connection.login();
                if (connection.disconnects.get() != epoch) {
                    // disconnect() came during the attempt: do not leave a login behind.
                    connection.disconnect();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                listeners.forEach(l -> l.reconnectionFailed(e));
            }
        }
    }
}
