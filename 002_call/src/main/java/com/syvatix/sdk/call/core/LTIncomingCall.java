/*
 * Drives the callee side of a call on top of LTCall's state machine. Two events must both happen
 * before the call can be answered: this side registering, which enters setup, and the server's
 * INVITE, which sets isReceiveInvite. Whichever comes second asks the library to set up the
 * incoming call. The user's answer waits in answerStateCache until the first SETUPCALL state sets
 * canAnswerCall.
 */
package com.syvatix.sdk.call.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallStateListener;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.sip.SIPCallState;
import com.syvatix.sdk.call.sip.SipAccountOperationsToCallCenterManagerInterface;
import com.syvatix.sdk.utils.ScheduleWorker;

/**
 * A call to this user, started from a push or IM invite: once registered it waits for the
 * server's INVITE of the call, rings, and is accepted, declined (hangupCall while ringing) or
 * answered busy. An answer given earlier is kept until the call can take it. Registration must be
 * done within 30 s and the INVITE must come within 30 s more; a call ringing for 70 s is missed.
 */
public class LTIncomingCall extends LTCall {

    private final String TAG = LTIncomingCall.class.getSimpleName();

    public LTIncomingCall(LTCallInfo info, SipAccountOperationsToCallCenterManagerInterface account, LTCallStateListener listener, LTCallCenterManager callCenterManager) {
        super(info, account, listener, callCenterManager);
        // Both values are in milliseconds, giving 30000 for registration and another 30000 for the
        // INVITE and call setup.
        this.initStateTimeout = 30000;
        this.setupCallStateTimeout = 30000;
    }

    @Override
    public void startCall() {
        this.callLog.onLog(LTCallLogEvent.EVENT_START_INCOMING_CALL, getCallID());
        super.startCall();
    }

    @Override
    protected void setup(String message) {
        super.setup(message);
        if (this.answerStateCache == BUSY_CALL) {
            // Busy was asked for before registration; it is answered once this state is entered.
            ScheduleWorker.getInstance().getIOWorker().schedule(this::busyCall);
            // Returning here skips ringing and the library setup for a call answered busy.
            return;
        }
        if (this.answerStateCache == NO_ANSWER) {
            // Rings only if the user has not answered yet, so a preset accept, as in a group call,
            // stays silent.
            startRinging();
        }
        if (this.isReceiveInvite) {
            // The INVITE arrived before registration finished, so the library call is set up here.
            this.callLib.setupIncomingCall(this.ltCallInfo, this);
        }
    }

    @Override
    public void onRecvSipInvite(String cuuid) {
        super.onRecvSipInvite(cuuid);
        this.isReceiveInvite = true;
        if (this.callState == LTCallState.REGISTERED) {
            // The call is already registered, so it is set up now. Otherwise setup does it once
            // registration completes.
            this.callLib.setupIncomingCall(this.ltCallInfo, this);
        }
    }

    @Override
    public void onSipCallState(SIPCallState sipCallState, LTCallStatusCode sipStatusCode) {
        super.onSipCallState(sipCallState, sipStatusCode);
        if (sipCallState == SIPCallState.SETUPCALL && !this.canAnswerCall) {
            // Set once, on the first SETUPCALL, and an accept given earlier is passed to the
            // library at that moment.
            this.canAnswerCall = true;
            if (this.answerStateCache == ACCEPT_CALL) {
                this.callLib.acceptCall(getCallID());
            }
        }
    }

    @Override
    synchronized public void acceptCall() {
        this.callLog.onLog(LTCallLogEvent.EVENT_USER_ACCEPT, getCallID());
        stopRinging();
        this.answerStateCache = ACCEPT_CALL;
        // Otherwise the accept stays cached, and onSipCallState carries it out when the library
        // call is ready.
        if (this.callState == LTCallState.REGISTERED && this.canAnswerCall) {
            this.callLib.acceptCall(getCallID());
        }
    }

    /**
     * While ringing this declines the call; before the INVITE came it just ends it.
     */
    @Override
    public void hangupCall() {
        stopRinging();
        // Before registration there is no ringing call to decline, so the base hang-up ends it.
        if (this.callState != LTCallState.REGISTERED) {
            super.hangupCall();
            return;
        }
        this.callLog.onLog(LTCallLogEvent.EVENT_USER_DECLINE, getCallID());
        this.callStatusCode = LTCallStatusCode.CALLEE_DECLINE;
        // With a library call the decline goes through that call. Without one, the state machine
        // ends the call directly.
        if (this.canAnswerCall) {
            this.callLib.declineCall(getCallID());
        } else {
            callStateMachine(LTCallState.TERMINATED, "");
        }
    }

    /**
     * Without an INVITE the library has no call to hang up, so the call ends here.
     */
    @Override
    protected void setupCallStateTimeoutHandle() {
        if (this.callState == LTCallState.REGISTERED && !this.isReceiveInvite) {
            this.callStatusCode = LTCallStatusCode.ERROR_CONNECTION;
            this.callLog.onLog(LTCallLogEvent.ERROR_CONNECTION, getCallID());
            callStateMachine(LTCallState.TERMINATED, "");
        } else {
            super.setupCallStateTimeoutHandle();
        }
    }

    @Override
    protected void longRingTimeoutHandle() {
        // Only a call still waiting in REGISTERED is marked missed, so in any other state this
        // timeout does nothing.
        if (this.callState == LTCallState.REGISTERED) {
            this.callStatusCode = LTCallStatusCode.MISS;
            this.callLog.onLog(LTCallLogEvent.EVENT_MISS, getCallID());
            if (this.canAnswerCall) {
                this.callLib.hangupCall(getCallID());
            } else {
                callStateMachine(LTCallState.TERMINATED, "");
            }
        }
    }

    @Override
    protected void end(String message) {
        // Stopping here as the call ends silences any ringing still going.
        stopRinging();
        super.end(message);
    }

    private void startRinging() {
        this.isRinging = true;
        try {
            this.vibrator = (Vibrator) this.appContext.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern {0,1000,1000} with repeat index 0 starts at once, vibrates 1 s, pauses 1
            // s, and loops until cancelled.
            this.vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            this.ringerPlayer = MediaPlayer.create(this.appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            this.ringerPlayer.setLooping(true);
            this.ringerPlayer.start();
        } catch (Exception e) {
            LTCallLog.d(TAG, "no ringtone: " + e);
        }
    }

    private synchronized void stopRinging() {
        // Returns early when not ringing, so ringing can be stopped more than once without harm.
        if (!this.isRinging) {
            return;
        }
        this.isRinging = false;
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
        if (this.ringerPlayer != null) {
            this.ringerPlayer.release();
            // Cleared after release, so a later stop does not touch the released player.
            this.ringerPlayer = null;
        }
    }
}
