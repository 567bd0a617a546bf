/*
 * Every call operation and query takes the SDK call ID, not the SIP Call-ID. In the pjsua-backed
 * code, setupIncomingCall works only after the INVITE carrying that ID has arrived, while
 * setupOutgoingCall sends its own INVITE. A lib state listener is kept per call ID.
 */
package com.syvatix.sdk.call.sip;

import com.syvatix.sdk.call.core.LTCallInfo;

/**
 * The SIP library as the calls use it; every call leg is named by the SDK's call ID.
 */
public interface SipCallInterface {

    boolean isLibRunning();

    void startLib();

    void endLib(String callID);

    void removeLibStateListener(String callID);

    void setLibStateListener(String callID, SipLibStateListener listener);

    /**
     * Sent as an out-of-dialog MESSAGE for the account named by callAccountID.
     */
    void sendIM(String callAccountID, String message);

    void setupOutgoingCall(LTCallInfo ltCallInfo, SipCallStateListener listener);

    void setupIncomingCall(LTCallInfo ltCallInfo, SipCallStateListener listener);

    void hangupCall(String callID);

    void acceptCall(String callID);

    void declineCall(String callID);

    int getActiveSIPCall();

    void setSpeaker(String callID, boolean isTurnOnSpeaker);

    void setMute(String callID, boolean isTurnOnMute);

    boolean getMuteStatus(String callID);

    void setHold(String callID, boolean isTurnOnHold);

    boolean getHoldStatus(String callID);

    void sendMessage(String callID, String message);

    void sendDTMFDigit(String callID, String dtmfDigit, Boolean isPlayTone);

    void networkReconnect();
}
