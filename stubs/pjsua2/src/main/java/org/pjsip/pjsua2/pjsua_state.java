// Stand-in for pjsua2's org.pjsip.pjsua2.pjsua_state: library states (Endpoint.libGetState).
package org.pjsip.pjsua2;

public final class pjsua_state {
    public final static int PJSUA_STATE_NULL = 0;
    public final static int PJSUA_STATE_CREATED = 1;
    public final static int PJSUA_STATE_INIT = 2;
    public final static int PJSUA_STATE_STARTING = 3;
    public final static int PJSUA_STATE_RUNNING = 4;
    public final static int PJSUA_STATE_CLOSING = 5;

    private pjsua_state() {
    }
}
