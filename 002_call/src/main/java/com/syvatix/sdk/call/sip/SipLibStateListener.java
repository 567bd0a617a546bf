/*
 * Receives only SIPLIB_START and SIPLIB_END; one listener is set per call ID through
 * SipCallInterface.
 */
package com.syvatix.sdk.call.sip;

/**
 * Told when the SIP library has started (SIPLIB_START) or ended (SIPLIB_END).
 */
public interface SipLibStateListener {

    void onSipLibState(SIPCallState status);
}
