/*
 * Receives one account's events. PjsipAccount calls it from its registration, incoming-call and
 * instant-message callbacks.
 */
package com.syvatix.sdk.call.sip;

import com.syvatix.sdk.call.LTCallStatusCode;

/**
 * Events of one SIP account: registration results, INVITEs (by the SDK's call ID they carry) and
 * out-of-dialog MESSAGE bodies.
 */
public interface SipAccountStateListener {

    /**
     * status is OK, REGISTER_FORBIDDEN for a 403, or REGISTER_NETWORK_UNREACHABLE for any other
     * failure.
     */
    void onRegistrationState(LTCallStatusCode status);

    void onRecvSipInvite(String callID);

    void onRecvInstantMessage(String message);
}
