// Stand-in for Smack's ServerPingWithAlarmManager (smack-android-extensions; patched Smack 4.4 fork):
// only the members 003_im calls. On a device an Android alarm fires every 30 minutes; here a daemon
// timer does, so onCreate takes the Android Context as a plain Object.
package org.jivesoftware.smackx.ping.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/** Every 30 minutes each enabled, authenticated connection pings its server through PingManager. */
public final class ServerPingWithAlarmManager {
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    /**
     * A connection is pinged only after setEnabled(true) adds it here, while Smack's manager is
     * enabled from the moment it is created.
     */
    private static final Set<AbstractXMPPConnection> ENABLED = Collections.newSetFromMap(new WeakHashMap<>());
    private static Timer alarm;

    private final AbstractXMPPConnection connection;

    private ServerPingWithAlarmManager(AbstractXMPPConnection connection) {
        this.connection = connection;
    }

    /** Starts the alarm once; the context is not needed off a device. */
    public static synchronized void onCreate(Object context) {
        if (alarm != null) {
            return;
        }
        alarm = new Timer("Smack Alarm Ping", true);
        alarm.schedule(new TimerTask() {
            @Override
            public void run() {
                pingAll();
            }
        }, HALF_HOUR, HALF_HOUR);
    }

    public static ServerPingWithAlarmManager getInstanceFor(AbstractXMPPConnection connection) {
        return connection.getManager(ServerPingWithAlarmManager.class, ServerPingWithAlarmManager::new);
    }

    public void setEnabled(boolean enabled) {
        synchronized (ServerPingWithAlarmManager.class) {
            if (enabled) {
                ENABLED.add(connection);
            } else {
                ENABLED.remove(connection);
            }
        }
    }

    private static void pingAll() {
        List<AbstractXMPPConnection> connections;
        synchronized (ServerPingWithAlarmManager.class) {
            connections = new ArrayList<>(ENABLED);
        }
        for (AbstractXMPPConnection connection : connections) {
            if (connection.isAuthenticated()) {
                try {
                    PingManager.getInstanceFor(connection).pingMyServer();
                } catch (Exception e) {
                    // a failed ping reaches the ping failed listeners
                }
            }
        }
    }
}
