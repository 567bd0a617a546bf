/*
 * Handles a group call as an LTIncomingCall that has already chosen to accept. It does not ring,
 * and it is accepted as soon as the library call exists. After the server is asked,
 * startInitGroupCallTimer arms a one-shot check on the IO worker. That check ends the call if it
 * is still IDLE 60000 ms later.
 */
package com.syvatix.sdk.call.core;

import com.syvatix.sdk.call.LTCallAccountManager;
import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallStateListener;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.sip.SipAccountOperationsToCallCenterManagerInterface;
import com.syvatix.sdk.utils.ScheduleWorker;

import java.util.concurrent.TimeUnit;

/**
 * A group call this user sets up: the server is asked to create it and then calls this user back
 * with an invite of the same groupcallID, which starts the call as an incoming one that is
 * accepted at once. Without that invite within 60 s the group call ends with ERROR_CONNECTION.
 */
public class LTGroupCall extends LTIncomingCall {

    private static final int INIT_GROUP_CALL_TIMEOUT = 60000;

    public LTGroupCall(LTCallInfo info, SipAccountOperationsToCallCenterManagerInterface account, LTCallStateListener listener, LTCallCenterManager callCenterManager) {
        super(info, account, listener, callCenterManager);
        // Because acceptance is preset, setup skips ringing and the first SETUPCALL state accepts
        // the call at once.
        this.answerStateCache = ACCEPT_CALL;
    }

    public void startInitGroupCallTimer() {
        this.callLog.onLog(LTCallLogEvent.EVENT_START_GROUP_CALL, getGroupCallID());
        ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
            @Override
            public void run() {
                // Still waiting for the server's invite: no library call exists to end. A call the
                // server refused has left initGroupCalls and was reported then: it is only removed.
                if (callState == LTCallState.IDLE) {
                    callState = LTCallState.TERMINATED;
                    LTCallAccountManager manager = LTCallCenterManager.activeCallAccounts.get(getAccountUserID());
                    // The check compares identity, so the call counts as pending only while the
                    // account's entry for this groupcallID is this very object.
                    boolean pending = manager != null && manager.getInitGroupCalls().get(getGroupCallID()) == LTGroupCall.this;
                    // The call is always dropped from the account, but the listener hears only
                    // about one that was still pending.
                    account.removeCall(ltCallInfo);
                    if (pending) {
                        appListener.onLTCallStateTerminated(LTGroupCall.this, LTCallStatusCode.ERROR_CONNECTION);
                    }
                }
            }
        }, INIT_GROUP_CALL_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
