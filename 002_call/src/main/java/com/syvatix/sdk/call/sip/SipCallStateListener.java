/*
 * Receives one call leg's events from PjsipCall, from the first SETUPCALL through ENDCALL and the
 * reports that follow.
 */
package com.syvatix.sdk.call.sip;

import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.core.LTCallRTPMonitorData;
import com.syvatix.sdk.call.core.LTMediaType;

/**
 * Events of one call leg. onRTPMonitor carries totals since the call connected, once a second.
 */
public interface SipCallStateListener {

    void onCallConnectionDuration(int sec);

    /**
     * The code is OK for SETUPCALL and INCALL; for ENDCALL it is the final SIP code mapped, e.g.
     * 486 to CALLEE_BUSY.
     */
    void onSipCallState(SIPCallState sipCallState, LTCallStatusCode sipStatusCode);

    void onRTPMonitor(LTCallRTPMonitorData currentRTPData);

    /**
     * The losses are fractions from 0 to 1, mos runs from 1 to 4.4, and avgRTT is in ms.
     */
    void onCallQuality(float txLoss, float rxLoss, float mos, float avgRTT);

    void onCallDump(String log);

    void onMediaState(LTMediaType mediaType);
}
