// Stand-in for pjsua2's org.pjsip.pjsua2.Account: a SIP account registering with the in-process Switch.
package org.pjsip.pjsua2;

/** Subclassed by the app for its callbacks, which come on the switch's "pjsip" thread. */
public class Account {
    private final int id = Switch.nextId();
    AccountConfig cfg = new AccountConfig();
    String idUri = "";
    volatile boolean deleted;

    /** Registers at once when getRegConfig().getRegisterOnAdd() (the default); onRegState follows. */
    public void create(AccountConfig cfg) throws Exception {
        if (deleted) throw new Exception("Account deleted");
        this.cfg = cfg;
        idUri = cfg.getIdUri();
        if (cfg.getRegConfig().getRegisterOnAdd()) Switch.register(this, true);
    }

    /** true: REGISTER (again); false: unregister. Either way onRegState follows. */
    public void setRegistration(boolean renew) throws Exception {
        if (deleted) throw new Exception("Account deleted");
        Switch.register(this, renew);
    }

    public int getId() {
        return id;
    }

    /** Unregisters silently: no more callbacks. */
    public void delete() {
        deleted = true;
        Switch.registered.remove(Switch.user(idUri), this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
