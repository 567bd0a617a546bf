// Stand-in for pjsua2's org.pjsip.pjsua2.pjsip_status_code: SIP status codes.
package org.pjsip.pjsua2;

/**
 * Only a subset here; pjsip defines many more codes, such as 401 and 407.
 */
public final class pjsip_status_code {
    public final static int PJSIP_SC_TRYING = 100;
    public final static int PJSIP_SC_RINGING = 180;
    public final static int PJSIP_SC_PROGRESS = 183;
    public final static int PJSIP_SC_OK = 200;
    public final static int PJSIP_SC_FORBIDDEN = 403;
    public final static int PJSIP_SC_NOT_FOUND = 404;
    public final static int PJSIP_SC_REQUEST_TIMEOUT = 408;
    public final static int PJSIP_SC_TEMPORARILY_UNAVAILABLE = 480;
    public final static int PJSIP_SC_BUSY_HERE = 486;
    public final static int PJSIP_SC_REQUEST_TERMINATED = 487;
    public final static int PJSIP_SC_INTERNAL_SERVER_ERROR = 500;
    public final static int PJSIP_SC_SERVICE_UNAVAILABLE = 503;
    public final static int PJSIP_SC_DECLINE = 603;

    private pjsip_status_code() {
    }
}
