// Stand-in for Smack's Roster (patched Smack 4.4 fork): only the members 003_im calls. The stand-in
// keeps no contact list; it only answers subscription requests as the mode says.
package org.jivesoftware.smack.roster;


import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public final class Roster {
    /** Only reject_all is called: every subscribe request is answered with unsubscribed. */
    public enum SubscriptionMode {
        reject_all
    }


    private final AbstractXMPPConnection connection;
    /**
     * Starts as null, so subscribe requests go unanswered until a mode is set; Smack's Roster
     * starts in its default mode, which is reject_all unless changed.
     */
    private volatile SubscriptionMode subscriptionMode;

    private Roster(AbstractXMPPConnection connection) {
        this.connection = connection;
        connection.addAsyncStanzaListener(this::subscriptionRequest,
                s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.subscribe);
    }

    public static Roster getInstanceFor(AbstractXMPPConnection connection) {
        return connection.getManager(Roster.class, Roster::new);
    }

    public void setSubscriptionMode(SubscriptionMode mode) {
        subscriptionMode = mode;
    }

    /** The stand-in never fetches the roster (callers pass false). */
    public void setRosterLoadedAtLogin(boolean loaded) {
    }

    private void subscriptionRequest(Stanza request) {
        if (subscriptionMode != SubscriptionMode.reject_all) {
            return;
        }
        Presence answer = new Presence(Presence.Type.unsubscribed);
        answer.setTo(request.getFrom());
        try {
            connection.sendStanza(answer);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            // the connection is gone; so is the request
        }
    }
}
