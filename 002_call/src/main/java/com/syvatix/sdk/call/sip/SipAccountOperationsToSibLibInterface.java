/*
 * Registers or unregisters the SIP account named by a call info; that account's events go to the
 * given listener.
 */
package com.syvatix.sdk.call.sip;

import com.syvatix.sdk.call.core.LTCallInfo;

/**
 * The SIP library as the account managers use it: one registration per call account ID.
 */
public interface SipAccountOperationsToSibLibInterface {

    void register(LTCallInfo ltCallInfo, SipAccountStateListener listener);

    void unregister(LTCallInfo ltCallInfo);
}
