// Stand-in for pjsua2's org.pjsip.pjsua2.Endpoint: the library life cycle, with no native engine.
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Endpoint {
    private volatile int state = pjsua_state.PJSUA_STATE_NULL;
    volatile EpConfig config;
    private final AudDevManager audDevManager = new AudDevManager();
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
    private final Map<String, Short> codecs = new ConcurrentHashMap<>();
    private int transports;

    public int libGetState() {
        return state;
    }

    public void libCreate() throws Exception {
        if (state != pjsua_state.PJSUA_STATE_NULL) throw new Exception("Library already created");
        state = pjsua_state.PJSUA_STATE_CREATED;
        Switch.endpoint = this;
    }

    public void libInit(EpConfig cfg) throws Exception {
        if (state != pjsua_state.PJSUA_STATE_CREATED) throw new Exception("Library not created");
        config = cfg;
        state = pjsua_state.PJSUA_STATE_INIT;
    }

    public void libRegisterThread(String name) throws Exception {
        threads.add(Thread.currentThread());
    }

    public boolean libIsThreadRegistered() {
        return threads.contains(Thread.currentThread()) || Switch.isPjsipThread();
    }

    /** Returns the new transport's id (0, 1, ...). */
    public synchronized int transportCreate(int type, TransportConfig cfg) throws Exception {
        if (state < pjsua_state.PJSUA_STATE_INIT) throw new Exception("Library not initialised");
        return transports++;
    }

    public void libStart() throws Exception {
        if (state != pjsua_state.PJSUA_STATE_INIT) throw new Exception("Library not initialised");
        state = pjsua_state.PJSUA_STATE_RUNNING;
    }

    /** The SDK's accounts are dropped from the switch and its calls end; the state returns to NULL. */
    public void libDestroy() throws Exception {
        if (state == pjsua_state.PJSUA_STATE_NULL) return;
        state = pjsua_state.PJSUA_STATE_CLOSING;
        Switch.destroy();
        state = pjsua_state.PJSUA_STATE_NULL;
    }

    public void delete() {
    }

    /**
     * Any codec id is accepted; pjsua2 throws for a codec it does not know.
     */
    public void codecSetPriority(String codecId, short priority) throws Exception {
        codecs.put(codecId, priority);
    }

    /** Registered accounts register again (onRegState follows). */
    public void handleIpChange(IpChangeParam param) throws Exception {
        if (state != pjsua_state.PJSUA_STATE_RUNNING) throw new Exception("Library not running");
        Switch.reregister();
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    // ---- stand-in only ----

    /** The config given to libInit. */
    public EpConfig getConfig() {
        return config;
    }

    /** The priority last set for a codec, or null. */
    public Short getCodecPriority(String codecId) {
        return codecs.get(codecId);
    }
}
