/*
 * Runs the outgoing side of the shared LTCall flow. startCall logs the outgoing start and then
 * hands over to LTCall. setup runs the common setup first, then asks the SIP library to INVITE the
 * peer, with this call as the leg's listener. The constructor shortens both the registration
 * timeout and the setup timeout to 30000 ms.
 */
package com.syvatix.sdk.call.core;

import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallStateListener;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.sip.SipAccountOperationsToCallCenterManagerInterface;

/**
 * A call this user places: once registered it INVITEs the peer. Registration must be done within
 * 30 s and the peer must ring within 30 s more; a call not answered within 70 s ends with TIMEOUT.
 */
public class LTOutgoingCall extends LTCall {

    public LTOutgoingCall(LTCallInfo info, SipAccountOperationsToCallCenterManagerInterface account, LTCallStateListener listener, LTCallCenterManager callCenterManager) {
        super(info, account, listener, callCenterManager);
        // Values are in milliseconds, so 30000 is the 30 s in the class comment.
        this.initStateTimeout = 30000;
        this.setupCallStateTimeout = 30000;
    }

    @Override
    public void startCall() {
        this.callLog.onLog(LTCallLogEvent.EVENT_START_OUTGOING_CALL, getCallID());
        super.startCall();
    }

    @Override
    protected void setup(String message) {
        super.setup(message);
        this.callLib.setupOutgoingCall(this.ltCallInfo, this);
    }

    @Override
    protected void longRingTimeoutHandle() {
        // Only a call still in REGISTERED when the long-ring timer fires is ended. TIMEOUT is set
        // before the hangup so it is already in place when the leg's end comes back.
        if (this.callState == LTCallState.REGISTERED) {
            this.callStatusCode = LTCallStatusCode.TIMEOUT;
            this.callLib.hangupCall(getCallID());
        }
    }
}
