// Stand-in for Smack's SASLAuthentication (patched Smack 4.4 fork): the static mechanism registry.
package org.jivesoftware.smack;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.sasl.SASLMechanism;

public final class SASLAuthentication {
    private static final List<SASLMechanism> MECHANISMS = new CopyOnWriteArrayList<>();
    private static final Set<String> BLACKLIST = ConcurrentHashMap.newKeySet();

    private SASLAuthentication() {
    }

    /** Registering a mechanism again replaces the earlier one of that name. */
    public static void registerSASLMechanism(SASLMechanism mechanism) {
        MECHANISMS.removeIf(m -> m.getName().equals(mechanism.getName()));
        MECHANISMS.add(mechanism);
    }

    public static void blacklistSASLMechanism(String name) {
        BLACKLIST.add(name);
    }

    public static void unBlacklistSASLMechanism(String name) {
        BLACKLIST.remove(name);
    }

    /** The first registered, not blacklisted mechanism that the server offers. */
    public static SASLMechanism selectMechanism(List<String> offered) throws SmackException {
        // Mechanisms are tried in registration order here. Smack instead sorts registered
        // mechanisms by priority and picks the most preferred one the server offers.
        for (SASLMechanism mechanism : MECHANISMS) {
            if (offered.contains(mechanism.getName()) && !BLACKLIST.contains(mechanism.getName())) {
                return mechanism;
            }
        }
        throw new SmackException("No registered and enabled SASL mechanism is offered by the server: " + offered);
    }
}
