// Stand-in for pjsua2's org.pjsip.pjsua2.Buddy: the sender of out-of-dialog MESSAGEs through the Switch.
package org.pjsip.pjsua2;

public class Buddy {
    private Account acc;
    private BuddyConfig cfg;

    public void create(Account acc, BuddyConfig cfg) throws Exception {
        this.acc = acc;
        this.cfg = cfg;
    }

    /** Recorded (Switch.getMessages) and delivered to the account registered as the buddy URI's user. */
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        if (acc == null || acc.deleted) throw new Exception("Buddy not created");
        Switch.deliver(acc.idUri, cfg.getUri(), null, prm, null);
    }

    /**
     * Does nothing here; in pjsua2 it frees the native buddy.
     */
    public void delete() {
    }
}
