/*
 * Drives one SIP call through IDLE, INIT, REGISTERED, CONNECTED and TERMINATED, turning callbacks
 * from the SIP library, the account layer and the network into events on the app's listener.
 * startCall enters INIT, whose init step starts the call service and the library. The library's
 * SIPLIB_START event triggers registration, a successful registration gives REGISTERED and the
 * INCALL event gives CONNECTED. ENDCALL, a hang-up, a peer instant message or a timer gives
 * TERMINATED. Every change passes through the synchronized callStateMachine, which never leaves
 * TERMINATED, and timers on the shared IO worker re-check the state before acting. The shared
 * audio and headset managers start with the first call and stop when no call remains.
 */
package com.syvatix.sdk.call.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallOptions;
import com.syvatix.sdk.call.LTCallStateListener;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.LTCallType;
import com.syvatix.sdk.call.NetworkManager;
import com.syvatix.sdk.call.R;
import com.syvatix.sdk.call.api.CallQualityRequest;
import com.syvatix.sdk.call.route.LTAudioRoute;
import com.syvatix.sdk.call.route.LTAudioRouteManager;
import com.syvatix.sdk.call.route.LTBluetoothManager;
import com.syvatix.sdk.call.route.LTWiredHeadPhoneManager;
import com.syvatix.sdk.call.sip.SIPCallState;
import com.syvatix.sdk.call.sip.SipAccountOperationsToCallCenterManagerInterface;
import com.syvatix.sdk.call.sip.SipCallInterface;
import com.syvatix.sdk.call.sip.SipCallStateListener;
import com.syvatix.sdk.call.sip.SipLibStateListener;
import com.syvatix.sdk.call.sip.SipMessageData;
import com.syvatix.sdk.utils.NetWorkUtil;
import com.syvatix.sdk.utils.ScheduleWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Listens to both the per-call SIP events and the library lifecycle events. init registers this
 * object as the library state listener under its call ID, and end removes it again when other
 * calls remain.
 */
public class LTCall implements SipCallStateListener, SipLibStateListener
{
    private final String TAG = LTCall.class.getSimpleName();

    protected Context appContext;

    /**
     * Account layer used to request registration and unregistration, re-invite group calls, remove
     * the call from the manager and upload quality data.
     */
    protected SipAccountOperationsToCallCenterManagerInterface account;

    /**
     * Library handle taken from the call center manager in the constructor; every per-call
     * operation passes this call's ID to it.
     */
    protected SipCallInterface callLib;

    protected LTCallStateListener appListener;
    /**
     * Call description supplied by the caller. IDs, call type, group ID and options are read from
     * it on every access, so replacing it through setLtCallInfo changes what later library calls
     * address.
     */
    protected LTCallInfo ltCallInfo;
    protected LTCallState callState;
    
    /**
     * Per-call analysis log keyed by user and call ID. State and error events and the per-second
     * RTP summary are written to it, and endCallProcess is called on termination.
     */
    protected LTCallAnalysisLog callLog;
    /**
     * Previous cumulative RTP counters. onRTPMonitor subtracts them from each new report to get
     * per-interval deltas, and replaces them only after a report is processed without error.
     */
    private LTCallRTPMonitorData lastRTPMonitorData;

    /**
     * Timer lengths in milliseconds. callStateMachine schedules a timer only when its value is
     * above zero, so 0 disables it; here only the in-call and long-ring timers get non-zero
     * values, in the constructor.
     */
    protected int initStateTimeout = 0;
    protected int setupCallStateTimeout = 0;
    protected int inCallStateTimeout = 0;
    protected int longRingTimeout = 0;
    /**
     * Voiced frames played while CONNECTED, summed from RTP deltas. onCallQuality reports the call
     * as voiceless when it has connected and this is still 0.
     */
    protected int inCallStateVoicedFramePlayCnt = 0;
    /**
     * Set on entering CONNECTED and not cleared on termination.
     */
    protected boolean isConnected = false;
    /**
     * Set when the library reports SETUPCALL. The setup timer hangs up if this is still false when
     * it fires.
     */
    protected boolean isSetupCAllProcess = false;
    protected boolean isReceiveInvite = false;
    protected boolean callAudioFocus;
    protected Vibrator vibrator;
    protected MediaPlayer ringerPlayer;
    protected boolean isRinging;
    private final int packetsPerSecond = 50;
    /**
     * Reason passed to onLTCallStateTerminated. It stays OK until a hang-up, timeout, registration
     * failure or peer message sets it, and a library ENDCALL overwrites it only while it is still
     * OK.
     */
    protected LTCallStatusCode callStatusCode;
    protected long numOnRTPEvent;
    /**
     * Received RTP packets summed from positive per-report deltas; the in-call timer treats 0 as a
     * dead media path.
     */
    protected long numReceivedInCallPackets;
    protected NotificationCompat.Builder notificationBuilder;
    protected int notificationType;
    /**
     * Codes compared with the msgCode of incoming SIP instant messages, or set on outgoing ones.
     * The values below 1000 match standard SIP response codes (487 Request Terminated, 200 OK, 486
     * Busy Here, 603 Decline, 408 Request Timeout, 404 Not Found, 480 Temporarily Unavailable, 500
     * Server Internal Error). The larger values lie outside the SIP response range and serve only
     * as message codes.
     */
    protected final int SIP_CANCEL = 487;
    protected final int SIP_ANSWER = 200;
    protected final int SIP_BUSY = 486;
    protected final int SIP_DECLINE = 603;
    protected final int SIP_TIMEOUT = 408;
    protected final int SIP_QUERY_ANSWER_CALL = 1000;
    protected final int SIP_WAIT_ANSWER_CALL = 1200;
    protected final int SIP_QUERY_CONNECTED_CALL = 2000;
    protected final int SIP_CONNECTEDCALL_NOT_FOUND = 2404;
    protected final int SIP_CONNECTEDCALL_TERMINATED = 2487;
    protected final int SIP_NOTFOUND = 404;
    protected final int SIP_UNAVAILABLE = 480;
    protected final int SIP_SERVERERROR = 500;
    /**
     * Holds one of the NO_ANSWER, ACCEPT_CALL, DECLINE_CALL or BUSY_CALL values below. It starts
     * as NO_ANSWER, and busyCall sets BUSY_CALL in INIT and REGISTERED.
     */
    protected int answerStateCache;
    protected boolean canAnswerCall;
    protected final int NO_ANSWER = 0;
    protected final int ACCEPT_CALL = 1;
    protected final int DECLINE_CALL = 2;
    protected final int BUSY_CALL = 3;
    protected LTCallCenterManager callCenterManager;
    protected int registerForbiddenCount;
    /**
     * Used only to read the current Wi-Fi RSSI for logging; fetched through the application
     * context.
     */
    WifiManager wifiManager;
    /**
     * Takes the library handle from callCenterManager, so the manager must already hold one. The
     * state starts at IDLE with status OK and zeroed counters. The in-call packet timer is set to
     * 10000 ms and the long-ring timer to 70000 ms.
     */
    public LTCall(LTCallInfo info , SipAccountOperationsToCallCenterManagerInterface account, LTCallStateListener listener, LTCallCenterManager callCenterManager)
    {
        wifiManager = (WifiManager) LTSDK.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        notificationType = 1;
        this.callCenterManager = callCenterManager;
        this.appContext = LTSDK.getContext();
        this.ltCallInfo = new LTCallInfo();
        this.ltCallInfo = info;
        this.lastRTPMonitorData = new LTCallRTPMonitorData();
        this.callLib = this.callCenterManager.getSdkCallLib();
        this.callState = LTCallState.IDLE;
        this.account = account;
        this.appListener = listener;
        this.inCallStateTimeout = 10000;
        this.longRingTimeout = 70000;
        this.callStatusCode = LTCallStatusCode.OK;
        this.numOnRTPEvent = 0l;
        this.numReceivedInCallPackets = 0l;
        this.answerStateCache = NO_ANSWER;
        this.canAnswerCall = false;
        notificationType = getNotificationType();
        registerForbiddenCount = 0;
        this.callLog = new LTCallAnalysisLog(ltCallInfo.getUserID(), ltCallInfo.getCallID());
        // Only a call created while no other call is active sets the default route and starts the
        // Bluetooth and wired-headset managers. Later calls share what is already running, and end
        // stops these managers when the count drops back to zero.
        if (this.callCenterManager.getActiveCallCount() == 0)
        {
            setDefaultAudioRoute();
            LTBluetoothManager.getInstance().initBluetooth();
            LTWiredHeadPhoneManager.getInstance().initHeadPhone();
        }
        LTCallLog.d(this.TAG, "Calloption: "+getCallOptions().toString());

        LTCallLog.d(this.TAG, "Hello World LTCall userID: "+ getAccountUserID() + " callID: "+getCallID());
    }

    public LTCallOptions getCallOptions()
    {
        return this.ltCallInfo.getCallOptions();
    }

    public String getAccountUserID()
    {
        return this.ltCallInfo.getUserID();
    }

    public LTCallType getCallType()
    {
        return this.ltCallInfo.getCallType();
    }

    public LTCallState getLTCallState()
    {
        return this.callState;
    }

    public boolean isOutgoingCall()
    {
        if(this.ltCallInfo.getCallType() == LTCallType.OUTGOINGCALL)
        {
            return true;
        }
        return false;
    }

    public boolean isInomingCall()
    {
        if(this.ltCallInfo.getCallType() == LTCallType.INCOMINGCALL)
        {
            return true;
        }
        return false;
    }

    /**
     * A call counts as a group call either by its type or by carrying any non-empty group call ID,
     * so an incoming or outgoing call with a group ID also qualifies. That turns off the in-call
     * packet timer and makes hold use mute.
     */
    public boolean isGroupCall()
    {
        if(this.ltCallInfo.getCallType() == LTCallType.GROUPCALL || !Strings.isNullOrEmpty(this.ltCallInfo.getGroupCallID()))
        {
            return true;
        }
        return false;
    }

    public String getCallID()
    {
        return this.ltCallInfo.getCallID();
    }

    public String getGroupCallID()
    {
        return this.ltCallInfo.getGroupCallID();
    }

    /**
     * Single entry point for state changes, synchronized so that library callbacks and timer
     * threads cannot interleave transitions. The new state is stored before the switch, so the
     * entry step and the listener already see it. Timers scheduled here run later on the IO worker
     * and re-check the state themselves. IDLE has no entry step.
     */
    synchronized protected void callStateMachine(LTCallState state, String message)
    {
        // A call that has ended stays ended, so a later SIP ENDCALL or timeout does not end it again.
        if (this.callState == LTCallState.TERMINATED)
        {
            return;
        }
        this.callState = state;
        LTCallLog.d(this.TAG, "currentLTCallState : "+ this.callState.toString());

        switch (state)
        {
            case INIT:
            {
                this.callLog.onLog(LTCallLogEvent.STATE_INIT, getCallID());
                if(this.initStateTimeout > 0)
                {
                    Runnable timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            initStateTimeoutHandle();
                        }
                    };
                    // If registration has not moved the state on by the time this timer fires, it
                    // ends the call with ERROR_REGISTER_FAIL.
                    ScheduleWorker.getInstance().getIOWorker().schedule(timeoutRunnable, this.initStateTimeout, TimeUnit.MILLISECONDS);
                }
                init(message);
                break;
            }
            case REGISTERED:
            {
                this.callLog.onLog(LTCallLogEvent.STATE_REGISTERED, getCallID());
                // Both timers start on registration. The setup timer checks that the library has
                // reported SETUPCALL, and the long-ring timer calls longRingTimeoutHandle after
                // 70000 ms by default.
                if(this.setupCallStateTimeout > 0)
                {
                    Runnable timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setupCallStateTimeoutHandle();
                        }
                    };
                    ScheduleWorker.getInstance().getIOWorker().schedule(timeoutRunnable, this.setupCallStateTimeout, TimeUnit.MILLISECONDS);
                }
                if(this.longRingTimeout > 0)
                {
                    Runnable timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            longRingTimeoutHandle();
                        }
                    };
                    ScheduleWorker.getInstance().getIOWorker().schedule(timeoutRunnable, this.longRingTimeout, TimeUnit.MILLISECONDS);
                }
                // setup runs before the listener hears of REGISTERED, so audio focus is already
                // requested when the app reacts.
                setup(message);
                this.appListener.onLTCallStateRegistered(this);
                break;
            }
            case CONNECTED:
            {
                this.callLog.onLog(LTCallLogEvent.STATE_CONNECTED, getCallID());
                // Group calls skip the packet check. For a one-to-one call, the call is hung up
                // 10000 ms after connecting if no RTP packet has been counted by then.
                if(this.inCallStateTimeout > 0 && !isGroupCall())
                {
                    Runnable timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            inCallStateTimeoutHandle();
                        }
                    };
                    ScheduleWorker.getInstance().getIOWorker().schedule(timeoutRunnable, this.inCallStateTimeout, TimeUnit.MILLISECONDS);
                }
                inCall(message);
                // Set connected
                this.isConnected = true;
                // The app hears of CONNECTED only after inCall has switched the audio mode and
                // isConnected is set.
                this.appListener.onLTCallStateConnected(this);
                break;
            }
            case TERMINATED:
            {
                // end() runs before the terminated event is logged and before the listener fires,
                // so audio and registration are torn down before the app hears of it. TERMINATED is
                // entered once; the check above turns away a second end, for example a SIP ENDCALL
                // after a timeout.
                end(message);
                this.callLog.onLog(LTCallLogEvent.STATE_TERMINATED, getCallID());
                this.callLog.endCallProcess();
                this.appListener.onLTCallStateTerminated(this, this.callStatusCode);
                break;
            }
        }
    }

    /**
     * Logs the Wi-Fi level on a 0 to 4 scale, from calculateSignalLevel with five levels, next to
     * the manager's mobile signal strength. It does not change the call state.
     */
    protected void showNetworkSignalStrength()
    {
        int rssi = wifiManager.getConnectionInfo().getRssi();
        final int WIFI_LEVELS = 5;
        int wifi_level = WifiManager.calculateSignalLevel(rssi, WIFI_LEVELS);
        LTCallLog.d(TAG, "Network signal strength wifi:"+wifi_level + " mobile:"+callCenterManager.getMobileSignalStrength());
    }

    // dial out
    public void startCall()
    {
        // Entering INIT runs init, which sets the library listener and asks LTCallService to start
        // the library. This happens before the notification choice below checks whether the
        // service is running.
        callStateMachine(LTCallState.INIT, "");
        // When the service is not running, a builder and ID cached in the manager by the app are
        // used; without them, a default builder with the text LTCallSDK Call and ID 9527 is used.
        // When the service is running, the manager is updated only if the app has cached a
        // builder.
        if(!LTCallService.isCallServiceRunningSafely())
        {
            LTCallLog.d(this.TAG, "CallServiceRunningSafely no exist");
            if(callCenterManager.getNotificationBuilderCache() == null)
            {
                LTCallLog.d(this.TAG, "using default notification builder ");
                callCenterManager.setAndroidNotification(setNotificationBuilder("LTCallSDK Call"), 9527);
            }
            else
            {

                LTCallLog.d(this.TAG, "dev_sip using app builder111 ");
                callCenterManager.setAndroidNotification(callCenterManager.getNotificationBuilderCache(), callCenterManager.getNotificationIDCache());
            }

        }
        else
        {
            LTCallLog.d(this.TAG, "dev_sip isCallServiceRunningSafely");
            if(callCenterManager.getNotificationBuilderCache() != null)
            {
                LTCallLog.d(this.TAG, "dev_sip using app builder222");
                callCenterManager.setAndroidNotification(callCenterManager.getNotificationBuilderCache(), callCenterManager.getNotificationIDCache());
            }

        }
    }

    public void hangupCall()
    {
        // In INIT no library call exists yet, so the call terminates at once. In any later state
        // the library is asked to hang up, and the state changes only when its ENDCALL arrives.
        // HANGUP is set first, so that ENDCALL keeps HANGUP instead of the library's code. After
        // TERMINATED the library request is still sent, but no state change follows.
        this.callLog.onLog(LTCallLogEvent.EVENT_USER_HANGUP, getCallID());
        this.callStatusCode = LTCallStatusCode.HANGUP;

         if(this.callState == LTCallState.INIT)
         {
            this.callStateMachine(LTCallState.TERMINATED, "");
         }
         else
         {
            this.callLib.hangupCall(this.ltCallInfo.getCallID());
         }
    }

    synchronized public void acceptCall()
    {
    }

    // Send busy message to the peer
    public void busyCall()
    {
        // Outside INIT and REGISTERED only the log entry is written. In INIT the busy choice is
        // only cached. In REGISTERED it is also sent as a SIP_BUSY instant message to this call's
        // account ID, and the call ends locally with CALLEE_BUSY without waiting for the library.
        this.callLog.onLog(LTCallLogEvent.EVENT_USER_BUSY, getCallID());

        if(this.callState == LTCallState.INIT)
        {
            answerStateCache = BUSY_CALL;
        }
        else if(this.callState == LTCallState.REGISTERED)
        {
            answerStateCache = BUSY_CALL;
            SipMessageData sipIM = new SipMessageData();
            sipIM.setMsgCode(SIP_BUSY);
            sipIM.setCallID(this.ltCallInfo.getCallID());
            this.callLib.sendIM(this.ltCallInfo.getCallAccountID(), sipIM.toJsonString());
            this.callStatusCode = LTCallStatusCode.CALLEE_BUSY;
            this.callStateMachine(LTCallState.TERMINATED, "");
        }
    }

    public void reinviteGroupCall()
    {
        // Acts only for calls carrying a group call ID; the account layer re-invites using this
        // call and the app listener.
        if(!Strings.isNullOrEmpty(this.ltCallInfo.getGroupCallID()))
        {
            LTCallLog.d(this.TAG, "reinviteGroupCall "+ this.ltCallInfo.getGroupCallID());
            this.account.reinviteGroupCall(this.ltCallInfo.getGroupCallID(), this, this.appListener);
        }
        else
        {
            LTCallLog.d(this.TAG, "reinviteGroupCall: Not groupCall");
        }

    }

    /**
     * Sent when registration succeeds again while CONNECTED. A reply of
     * SIP_CONNECTEDCALL_NOT_FOUND or SIP_CONNECTEDCALL_TERMINATED carrying the same call ID makes
     * onRecvInstantMessage hang up.
     */
    protected void queryConnectedCall()
    {
        SipMessageData sipIM = new SipMessageData();
        sipIM.setMsgCode(SIP_QUERY_CONNECTED_CALL);
        sipIM.setCallID(this.ltCallInfo.getCallID());
        this.callLib.sendIM(this.ltCallInfo.getCallAccountID(), sipIM.toJsonString());
    }

    /**
     * Runs on the IO worker and acts only if the call is still in INIT, so a call that registered
     * or ended in the meantime is left alone.
     */
    protected void initStateTimeoutHandle()
    {
        if(this.callState == LTCallState.TERMINATED)
        {
            return;
        }
        if(this.callState == LTCallState.INIT)
        {
            LTCallLog.d(this.TAG, "initStateTimeoutHandle : "+ this.ltCallInfo.getCallID());
            this.callStatusCode = LTCallStatusCode.ERROR_REGISTER_FAIL;
            this.callLog.onLog(LTCallLogEvent.ERROR_REGISTER_FAIL, getCallID());
            this.callStateMachine(LTCallState.TERMINATED, "");
        }
    }

    /**
     * Unlike the INIT timeout, this asks the library to hang up instead of terminating directly.
     * The call ends when ENDCALL arrives, and ERROR_CONNECTION survives because ENDCALL replaces
     * only an OK code. It acts in any state short of TERMINATED, CONNECTED included, if SETUPCALL
     * was never reported.
     */
    protected void setupCallStateTimeoutHandle()
    {
        if(this.callState == LTCallState.TERMINATED)
        {
            return;
        }
        if(!this.isSetupCAllProcess)
        {
            LTCallLog.d(this.TAG, "setupCallStateTimeoutHandle : "+ this.ltCallInfo.getCallID());
            this.callStatusCode = LTCallStatusCode.ERROR_CONNECTION;
            this.callLog.onLog(LTCallLogEvent.ERROR_CONNECTION, getCallID());
            this.callLib.hangupCall(this.ltCallInfo.getCallID());
        }
    }

    protected void longRingTimeoutHandle()
    {
    }

    /**
     * Checks the total counted by onRTPMonitor. Any packet received since connecting keeps the
     * call; with none, the library is asked to hang up and ERROR_NO_CALL_PACKET becomes the
     * reason.
     */
    protected void inCallStateTimeoutHandle()
    {
        if(this.callState == LTCallState.TERMINATED)
        {
            return;
        }
        if(this.numReceivedInCallPackets == 0)
        {
            LTCallLog.d(this.TAG, "inCallStateTimeoutHandle : "+ this.ltCallInfo.getCallID());
            this.callStatusCode = LTCallStatusCode.ERROR_NO_CALL_PACKET;
            this.callLog.onLog(LTCallLogEvent.ERROR_NO_CALL_PACKET, getCallID());
            this.callLib.hangupCall(this.ltCallInfo.getCallID());
        }
    }

    public void onRegistrationState(LTCallStatusCode status)
    {
        // Registration results from the account layer. A network-unreachable result only warns the
        // app, and statuses not listed below are ignored.
        LTCallLog.d(this.TAG, "RegState: "+status.toString());

        switch (status) {
            case REGISTER_NETWORK_UNREACHABLE: {
                this.callLog.onLog(LTCallLogEvent.WARN_REGISTER_NETWORK_UNREACHABLE, getCallID());
                this.appListener.onLTCallStateWarning(this, status);
                break;
            }
            case REGISTER_FORBIDDEN:
            {
                this.callLog.onLog(LTCallLogEvent.WARN_REGISTER_FORBIDDEN, getCallID());
                this.appListener.onLTCallStateWarning(this, status);
                // The first FORBIDDEN triggers one re-register through the API. Any later one ends
                // the call with ERROR_REGISTER_FAIL. The counter is never reset, and it is counted
                // before the request, whose failure can report FORBIDDEN again at once.
                if(registerForbiddenCount == 0)
                {
                    registerForbiddenCount ++;
                    this.account.requestRegisterWithAPIRequest(this.ltCallInfo);
                }
                else
                {
                    this.callStatusCode = LTCallStatusCode.ERROR_REGISTER_FAIL;
                    callStateMachine(LTCallState.TERMINATED, "");
                }

                break;
            }
            case OK:
            {
                // A successful registration moves INIT to REGISTERED. One arriving while CONNECTED
                // instead checks with the peer side that the call still exists. In any other state
                // it is ignored.
                if(this.callState == LTCallState.INIT)
                {
                    callStateMachine(LTCallState.REGISTERED,"");
                } else if (this.callState == LTCallState.CONNECTED){
                    queryConnectedCall();
                }
                break;
            }
            default:
                break;
        }
    }

    public void onNetworkState(int networkStatus, String networkType, String networkName)
    {
        // Only warns the app; a network loss does not end the call here, which is left to the
        // library, the timers or the app. Other status values are ignored.
        if(networkStatus == NetworkManager.NETWORK_DISCONNECT)
        {
            LTCallLog.d(this.TAG, "NetworkState: "+ LTCallStatusCode.NETWORK_DISCONNECT.toString()+ " networkType: "+networkType + " networkName: "+networkName);
            this.callLog.onLog(LTCallLogEvent.WARN_NETWORK_DISCONNECT, getCallID());
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.NETWORK_DISCONNECT);
        }
        else if(networkStatus == NetworkManager.NETWORK_CONNECT)
        {
            LTCallLog.d(this.TAG, "NetworkState: NETWORK_CONNECT networkType: "+networkType + " networkName: "+networkName);
        }
    }

    public void onRecvSipInvite(String cuuid)
    {
        // Only logs the invite's call UUID; no state changes.
        LTCallLog.d(this.TAG, "recvInvite: "+cuuid);
    }

    /**SipCallStateListener**/
    @Override
    public void onCallConnectionDuration(int sec)
    {
        // The library's call timer is passed straight to the app, in seconds.
        this.appListener.onLTCallConnectionDuration(this, sec);
    }

    @Override
    public void onSipCallState(SIPCallState sipCallState, LTCallStatusCode sipStatusCode)
    {
        // INCALL moves to CONNECTED only from REGISTERED, so an early or repeated INCALL is
        // ignored. SETUPCALL only sets the flag that the setup timer reads. Other library states
        // have no effect.
        LTCallLog.d(this.TAG, "SIPCallState: "+sipCallState.toString());

		if(sipCallState == SIPCallState.INCALL && this.callState == LTCallState.REGISTERED)
		{
            callStateMachine(LTCallState.CONNECTED,"");
		}
        else if(sipCallState == SIPCallState.SETUPCALL)
        {
            this.isSetupCAllProcess = true;
        }
        else if(sipCallState == SIPCallState.ENDCALL)
        {
            // The library's status code becomes the code the app receives with
            // onLTCallStateTerminated, unless a local hang-up already gave the reason.
            if(this.callStatusCode == LTCallStatusCode.OK)
            {
                this.callStatusCode = sipStatusCode;
            }
            callStateMachine(LTCallState.TERMINATED,"");
        }
    }

    @Override
    public void onRTPMonitor(LTCallRTPMonitorData currentRTPData)
    {

        // Reports carry cumulative counters, and each one is turned into deltas against the
        // previous report. For example, rx totals of 150 and then 200 give rx_pkt=50.
        if(currentRTPData == null)
        {
            return;
        }
        try
        {
            long diffRXPackets = currentRTPData.getRxPackets() - this.lastRTPMonitorData.getRxPackets();
            long diffTXPackets = currentRTPData.getTxPackets() - this.lastRTPMonitorData.getTxPackets();
            long diffRXLossPacket = currentRTPData.getRxLossPackets() - this.lastRTPMonitorData.getRxLossPackets();
            long diffTXLossPacket = currentRTPData.getTxLossPackets() - this.lastRTPMonitorData.getTxLossPackets();

            float rxLossRatePeroid = (float)diffRXPackets == 0 ? 1 : ((float)diffRXLossPacket/(float)(diffRXPackets+diffRXLossPacket));
            float txLossRatePeroid = (float)diffTXPackets == 0 ? 1 : ((float)diffTXLossPacket/(float)(diffTXPackets+diffTXLossPacket));

            long expectedPackets = this.packetsPerSecond * currentRTPData.getConnectionDuration();
            float callRxLossRate = (float)currentRTPData.getRxPackets() == 0 ? 1 : (float)currentRTPData.getRxPackets()/(float)expectedPackets;
            float callTxLossRate = (float)currentRTPData.getTxPackets() == 0 ? 1 : (float)currentRTPData.getTxPackets()/(float)expectedPackets;

            long diffJBLost = currentRTPData.getJbLost() - this.lastRTPMonitorData.getJbLost();
            long diffJBEmpty = currentRTPData.getJbEmpty() - this.lastRTPMonitorData.getJbEmpty();
            long diffJBDiscard = currentRTPData.getJbDiscard() - this.lastRTPMonitorData.getJbDiscard();
            long diffVFrameEncodeCnt = currentRTPData.getVFrameEncodeCnt() - this.lastRTPMonitorData.getVFrameEncodeCnt();
            long diffVFrameDecodeCnt = currentRTPData.getVFrameDecodeCnt() - this.lastRTPMonitorData.getVFrameDecodeCnt();
            long diffVFrameRecCnt = currentRTPData.getVFrameRecCnt() - this.lastRTPMonitorData.getVFrameRecCnt();
            long diffVFramePlayCnt = currentRTPData.getVFramePlayCnt() - this.lastRTPMonitorData.getVFramePlayCnt();
            // Voiced frames count only while CONNECTED, so frames played before the call connects
            // do not make it look voiced.
            if (this.callState == LTCallState.CONNECTED)
            {
                this.inCallStateVoicedFramePlayCnt += diffVFramePlayCnt;
            }

            // Only positive deltas are added, so a report with lower totals than the previous one
            // never reduces the running count.
            if(diffRXPackets > 0)
            {
                this.numReceivedInCallPackets += diffRXPackets;
            }
                // Init meter information
            int rssi = wifiManager.getConnectionInfo().getRssi();
                final int WIFI_LEVELS = 5;
                int wifi_level = WifiManager.calculateSignalLevel(rssi, WIFI_LEVELS);

            // One summary line per report, for example rx_pkt=50,tx_pkt=50,rx_pl=0,tx_pl=0,wifi=3,
            // and so on, logged under the per-second QA event.
            String qaMessage = "rx_pkt=" + diffRXPackets +
                    ",tx_pkt=" + diffTXPackets +
                    ",rx_pl=" + diffRXLossPacket +
                    ",tx_pl=" + diffTXLossPacket +
                    ",wifi=" + wifi_level +
                    ",mobile=" + this.callCenterManager.getMobileSignalStrength() +
                    ",jbL=" + diffJBLost +
                    ",jbE=" + diffJBEmpty +
                    ",jbD=" + diffJBDiscard +
                    ",vFE=" + diffVFrameEncodeCnt +
                    ",vFD=" + diffVFrameDecodeCnt +
                    ",vFR=" + diffVFrameRecCnt +
                    ",vFP=" + diffVFramePlayCnt;

            callLog.onLog(LTCallLogEvent.QA_RTP_EVERY_ONE_SECOND, qaMessage);
            // The baseline moves only on success. If anything above throws, the next report is
            // compared with the older baseline, so its deltas cover both intervals.
            this.lastRTPMonitorData = currentRTPData;
        } catch (Exception err)
        {
            LTCallLog.e(this.TAG, "getRTPMonitorData err:" + err.toString());
        }

    }

    /**SipLibStateListener**/
    @Override
    public void onSipLibState(SIPCallState status)
    {
        LTCallLog.d(this.TAG, status.toString());
        // Registration is requested only when the library reports its start while this call is
        // still in INIT, so a library start in a later state does not register again.
        if(this.callState == LTCallState.INIT && status == SIPCallState.SIPLIB_START)
        {
            this.showNetworkSignalStrength();
            this.account.requestRegister(this.ltCallInfo);
        }
    }

    @Override
    public void onCallQuality(float txLoss, float rxLoss, float mos, float avgRTT)
    {
        // Builds one quality record per library report and hands it to the account layer for
        // upload. CPU load comes from running top for this process, which blocks the calling
        // thread until the shell command returns. Echo is always reported as enabled, and the time
        // is in wall-clock milliseconds.
        int pid = android.os.Process.myPid();
        float cpu = getCPUUsage(pid);
        LTCallLog.d(TAG, "getCPUUsage : "+ cpu);
        String netState = NetWorkUtil.getConnectionTypeName();
        boolean isEchoEnable = true;
        long logTime = System.currentTimeMillis();

        CallQualityRequest callQualityRequest = new CallQualityRequest();
        callQualityRequest.setCpuLoad(cpu);
        callQualityRequest.setNetworkEnv(netState);
        callQualityRequest.setEchoEnable(isEchoEnable);
        callQualityRequest.setLogTime(logTime);

        callQualityRequest.setSendLP(txLoss);
        callQualityRequest.setRecvLP(rxLoss);

        callQualityRequest.setMos(mos);
        callQualityRequest.setUdpPing(avgRTT);

        callQualityRequest.setCallID(this.ltCallInfo.getCallID());
        callQualityRequest.setPeerUserID(this.ltCallInfo.getPeerAccountID());
        callQualityRequest.setUserID(this.ltCallInfo.getUserID());
        callQualityRequest.setUuid(this.ltCallInfo.getUuid());
        // Voiceless only when the call reached CONNECTED and no voiced frame has played since; a
        // call that never connected is reported as not voiceless.
        if(this.isConnected && this.inCallStateVoicedFramePlayCnt == 0)
        {
            callQualityRequest.setIsVoiceless(true);
        }
        else
        {
            callQualityRequest.setIsVoiceless(false);
        }
        this.account.uploadCallQualityData(callQualityRequest);
    }

    @Override
    public void onCallDump(String log)
    {
        LTCallLog.d(TAG, log);
    }

    @Override
    public void onMediaState(LTMediaType mediaType)
    {
        this.appListener.onLTCallMediaStateChanged(this, mediaType);
    }


    //CPU information
    public float getCPUUsage(int pid)
    {
        // Reads this process's CPU percentage from one run of top filtered by grep on the PID. The
        // first matching line is cut at its first percent sign, and the last space-separated word
        // before it is parsed, so a line like 1234 u0_a55 10 -10 3% S gives 3.0. No matching line,
        // a null line or a word that does not parse ends in the catch, and 0.0 is returned.
        String line = "";
        String cpu = "";
        InputStreamReader inputStreamReader = null;
        java.lang.Process p = null;
        try {
            String[] cmd = { "sh", "-c", "top -m 1000 -n 1 | grep \"" + pid + "\" " };
            p = Runtime.getRuntime().exec(cmd); //获取pid的cpu useage
            inputStreamReader = new InputStreamReader(p.getInputStream());
            BufferedReader reader = new BufferedReader(inputStreamReader);
            line = reader.readLine();
            String[] percentSplit = line.split("%");

            String[] words = percentSplit[0].split(" ");
             cpu = words[words.length-1];
            return Float.valueOf(cpu);
        } catch (Exception e) {
            LTCallLog.d(TAG, "error: "+e.toString());
        }
        finally
        {
            // Runs on every path, including after the return value has been computed, so the top
            // process is destroyed and the reader closed each time.
            try
            {
                if (p != null)
                {
                    p.destroy();
                }
                if (inputStreamReader != null)
                {
                    inputStreamReader.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0.0f;
    }

    // **Impletment on child class**
    // On init
    protected void init(String message)
    {
        // The listener is keyed by call ID so the shared library can route SIPLIB_START to this
        // call. The service is then started with the action startLib, and the resulting library
        // start event is what triggers registration.
        this.callLib.setLibStateListener(this.getCallID(), this);
        Intent intent = new Intent(this.appContext, LTCallService.class);
        intent.setAction("startLib");
        LTCallService.startService(this.appContext, intent);
    }

    // On setupCall
    protected void setup(String message)
    {
        // Requested on REGISTERED, before the call connects. end releases focus only when no
        // active call remains.
        LTAudioRouteManager.getInstance().startAudioFocus();
    }

    // On inCall
    protected void inCall(String message)
    {
        // Switches the shared audio manager into communication mode when the call connects; end
        // puts it back to normal mode.
        LTAudioRouteManager.getInstance().setCommunicationAudioMode();
    }


    // On end call
    protected void end(String message)
    {
        // Runs inside callStateMachine while it still holds the lock. Normal audio mode is
        // restored and this call is unregistered even if other calls are active, and a final
        // duration of 0 is reported when the call has an ID.
        LTAudioRouteManager.getInstance().setNormalAudioMode();
        this.account.requestUnregister(this.ltCallInfo);
        if(!Strings.isNullOrEmpty(this.getCallID()))
        {
            this.appListener.onLTCallConnectionDuration(this, 0);
        }
        this.account.removeCall(this.ltCallInfo);
        // The active count is read after this call has been passed to removeCall. At zero, the
        // shared audio focus, library and device monitors are stopped. Otherwise only this call's
        // library listener is removed, so the library keeps serving the other calls.
        if(this.callCenterManager.getActiveCallCount() == 0)
        {
            LTAudioRouteManager.getInstance().stopAudioFocus();
            delayStopCallLib();
            LTBluetoothManager.getInstance().stopMonitoringBluetooth();
            LTWiredHeadPhoneManager.getInstance().stopMonioringWiredHeadPhone();

        }
        else
        {
            this.callLib.removeLibStateListener(this.getCallID());
        }
       LTCallLog.d(this.TAG, "LTCall ended: "+this.ltCallInfo.getCallID());
    }

    private void delayStopCallLib()
    {
        // Stops the library 1000 ms later on the IO worker. If a call has become active in that
        // window the stop is skipped, so a call started right after another ends keeps the running
        // library and service.
        Runnable stopLibRunnable = new Runnable() {
            @Override
            public void run() {
                if(callCenterManager.getActiveCallCount() > 0)
                {
                    return;
                }
                callLib.endLib(getCallID());
                Intent intent = new Intent(appContext, LTCallService.class);
                LTCallService.stopService(appContext, intent);
            }
        };
        ScheduleWorker.getInstance().getIOWorker().schedule(stopLibRunnable, 1000, TimeUnit.MILLISECONDS);
    }

    public void onRecvInstantMessage(SipMessageData data)
    {

            try
            {
                // Each listed code acts only when the message's call ID equals this call's, so
                // messages for other calls are ignored. Codes not listed fall through without
                // effect. A null message, or a null call ID on a listed code, throws and is only
                // printed.
                int MsgType = data.getMsgCode();
                String  cuuid = data.getCallID();
                LTCallLog.d(this.TAG, "recv SIPIM :");
                LTCallLog.d(this.TAG, "cmd:"+MsgType);
                LTCallLog.d(this.TAG, "calluuid:"+cuuid);

                switch (MsgType)
                {
                    case SIP_ANSWER:
                    {
                        // Answered on another device, so this call ends locally with
                        // ANSWER_ELSEWHERE.
                        if(cuuid.equals(this.ltCallInfo.getCallID()))
                        {
                            this.callStatusCode = LTCallStatusCode.ANSWER_ELSEWHERE;
                            this.callLog.onLog(LTCallLogEvent.EVENT_ANSWER_ELSEWHERE, getCallID());
                            callStateMachine(LTCallState.TERMINATED,"");
                        }
                        break;
                    }
                    case SIP_UNAVAILABLE:
                    case SIP_SERVERERROR:
                    {
                        // The peer side reports it is unavailable or has an error, so the call
                        // ends with ERROR_CONNECTION.
                        if(cuuid.equals(this.ltCallInfo.getCallID()))
                        {
                            this.callStatusCode = LTCallStatusCode.ERROR_CONNECTION;
                            this.callLog.onLog(LTCallLogEvent.ERROR_CONNECTION, getCallID());
                            callStateMachine(LTCallState.TERMINATED,"");
                        }
                        break;
                    }
                    case SIP_DECLINE:
                    case SIP_BUSY: {
                        // Decline and busy both end this call with DECLINE_ELSEWHERE.
                        if(cuuid.equals(this.ltCallInfo.getCallID()))
                        {
                            this.callStatusCode = LTCallStatusCode.DECLINE_ELSEWHERE;
                            this.callLog.onLog(LTCallLogEvent.EVENT_DECLINE_ELSEWHERE, getCallID());
                            callStateMachine(LTCallState.TERMINATED,"");
                        }
                        break;
                    }
                    case SIP_CONNECTEDCALL_NOT_FOUND:
                    case SIP_CONNECTEDCALL_TERMINATED: {
                        // The peer side knows no such connected call. This goes through
                        // hangupCall, so the reason becomes HANGUP rather than a code of its own.
                        if(cuuid.equals(this.ltCallInfo.getCallID()))
                        {
                            this.callLog.onLog(LTCallLogEvent.EVENT_CALL_NOT_EXISTED, getCallID());
                            this.hangupCall();
                        }
                        break;
                    }
                    case SIP_NOTFOUND:
                    case SIP_TIMEOUT:
                    case SIP_CANCEL: {
                        // Not found, timeout and cancel all count as a missed call.
                        if(cuuid.equals(this.ltCallInfo.getCallID()))
                        {
                            this.callStatusCode = LTCallStatusCode.MISS;
                            this.callLog.onLog(LTCallLogEvent.EVENT_MISS, getCallID());
                            callStateMachine(LTCallState.TERMINATED,"");
                        }
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

    }

    // ********** LTCall outside API **********
    /**Audio**/
    public void setDefaultAudioRoute()
    {
        LTCallLog.d(TAG, "setDefaultAudioRoute : ");
        // The route manager receives this call, and the constructor uses this method when the
        // first active call is created.
        LTAudioRouteManager.getInstance().setDefaultAudioRoute(this);
    }

    public void setAudioRoute(LTAudioRoute audioRoute)
    {
        LTCallLog.d(TAG, "setAudioRoute : "+ audioRoute.toString());
        // Asking for the route already in use does nothing, so the manager is not reconfigured.
        if(LTAudioRouteManager.getInstance().getCurrentAudioRoute() == audioRoute)
        {
            return;
        }
        LTAudioRouteManager.getInstance().setAudioRoute(audioRoute, this);
    }

    public LTAudioRoute getCurrentAudioRoute()
    {
        return LTAudioRouteManager.getInstance().getCurrentAudioRoute();
    }

    public boolean getSpeakerStatus()
    {
        // Reads the route manager's current route, while routeAudioToSpeaker goes through the
        // library instead.
        return LTAudioRouteManager.getInstance().getCurrentAudioRoute() == LTAudioRoute.LTAudioRouteSpeaker;
    }

    public void routeAudioToSpeaker(boolean isTurnOnSpeaker)
    {
        LTCallLog.d(TAG, "routeAudioToSpeaker : "+ isTurnOnSpeaker);
        // Needs the library running; otherwise the app gets OPERATION_NOT_AVAILABLE and nothing
        // changes.
        if (this.callLib.isLibRunning())
        {
            this.callLib.setSpeaker(this.ltCallInfo.getCallID(), isTurnOnSpeaker);
        } else
        {
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.OPERATION_NOT_AVAILABLE);
        }
    }

    public ArrayList<LTAudioRoute> getAvailableAudioRoutes()
    {
        return LTAudioRouteManager.getInstance().getAvailableAudioRoutes();
    }

    /*Call operation*/
    public void setCallMuted(boolean onMute)
    {
        LTCallLog.d(TAG, "setMute : "+ onMute);
        // Mute is allowed while REGISTERED or CONNECTED; in any other state the app gets
        // OPERATION_NOT_AVAILABLE.
        if (this.callState != LTCallState.CONNECTED && this.callState != LTCallState.REGISTERED)
        {
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.OPERATION_NOT_AVAILABLE);
            return;
        }
        this.callLib.setMute(this.ltCallInfo.getCallID(), onMute);
    }

    public boolean isCallMuted()
    {
        boolean res = this.callLib.getMuteStatus(this.ltCallInfo.getCallID());
        LTCallLog.d(TAG, "isCallMuted : "+ res);
        return res;
    }

    public void setCallHeld(boolean onHold)
    {
        LTCallLog.d(TAG, "setHold : "+ onHold);
        // Hold needs CONNECTED. Group calls are held by muting, so for them setCallHeld and
        // setCallMuted drive the same library flag, and isCallHeld reads the mute status.
        if (this.callState != LTCallState.CONNECTED)
        {
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.OPERATION_NOT_AVAILABLE);
            return;
        }
        if(isGroupCall())
        {
            this.callLib.setMute(this.ltCallInfo.getCallID(), onHold);
        }
        else
        {
            this.callLib.setHold(this.ltCallInfo.getCallID(), onHold);
        }

    }

    public boolean isCallHeld()
    {
        boolean res = false ;
        if(isGroupCall())
        {
            res = this.callLib.getMuteStatus(this.ltCallInfo.getCallID());
        }
        else
        {
            res = this.callLib.getHoldStatus(this.ltCallInfo.getCallID());
        }
        LTCallLog.d(TAG, "isCallHeld : "+ res);
        return res;
    }

    public void sendDTMFDigit(String dtmfDigit, Boolean isPlayTone)
    {
        LTCallLog.d(TAG, "setsendDTMFDigitHold : "+ dtmfDigit);
        // The same state rule as mute applies: REGISTERED or CONNECTED, otherwise the app gets a
        // warning.
        if (this.callState != LTCallState.CONNECTED && this.callState != LTCallState.REGISTERED)
        {
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.OPERATION_NOT_AVAILABLE);
            return;
        }
        this.callLib.sendDTMFDigit(this.ltCallInfo.getCallID(), dtmfDigit, isPlayTone);
    }

    public void sendMessage(String message)
    {
        LTCallLog.d(TAG, "sendMessage : "+ message);
        // Text messages follow the same rule and are sent through the library under this call's
        // ID.
        if (this.callState != LTCallState.CONNECTED && this.callState != LTCallState.REGISTERED)
        {
            this.appListener.onLTCallStateWarning(this, LTCallStatusCode.OPERATION_NOT_AVAILABLE);
            return;
        }
        this.callLib.sendMessage(this.ltCallInfo.getCallID(), message);
    }

    private NotificationChannel setNotificationChannel()
    {
        // Notification channels exist from Android 8.0 (API 26). Below that no channel is made,
        // and NotificationCompat ignores the channel ID it is given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return null;
        }

        String appName = LTSDK.getContext().getApplicationInfo().loadLabel(LTSDK.getContext().getPackageManager()).toString();
        // The ID and name are built from the app's label. setNotificationBuilder builds the same
        // ID string on its own, so the two must stay in step.
        return new NotificationChannel("chID"+appName+"LP", "chName"+appName+"LP", NotificationManager.IMPORTANCE_LOW);
    }

    private NotificationCompat.Builder getNotificationBuilder(String channelID, String channelName, int importance)
    {
        return new NotificationCompat.Builder(LTSDK.getContext(), channelID);
    }

    /**
     * This builds a low-importance, silent, non-auto-cancel notification that opens the app's
     * launch activity, if it has one. It returns null if building throws.
     */
    private NotificationCompat.Builder setNotificationBuilder( String content)
    {
        NotificationCompat.Builder builder = null;
        String appName = LTSDK.getContext().getApplicationInfo().loadLabel(LTSDK.getContext().getPackageManager()).toString();
        try {

            Intent notifContentIntent = null;
            PendingIntent notif_intent = null;

            String title = appName;
            notifContentIntent = LTSDK.getContext().getPackageManager().getLaunchIntentForPackage(LTSDK.getContext().getPackageName());
            if (notifContentIntent != null)
            {
                // Android 12 and later refuse a PendingIntent that does not say whether it is mutable.
                notif_intent = PendingIntent.getActivity(LTSDK.getContext(), 0, notifContentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            }

            // The channel is registered with NotificationManager before the builder names it.
            NotificationChannel channel = setNotificationChannel();
            if (channel != null)
            {
                ((NotificationManager) LTSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            builder = getNotificationBuilder("chID"+appName+"LP", "chName"+appName+"LP", NotificationManager.IMPORTANCE_LOW);

            // The small icon and the colour come from this module's resources, and the title is
            // the app's label.
            builder.setSmallIcon(R.drawable.notif_call)
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(LTSDK.getContext(),R.color.colorDefaultTheme))
                    .setSound(null)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(notif_intent);


        }
        catch (Exception exc)
        {
            LTCallLog.d(TAG, "customNotificationChannel error " + exc.toString());

        }
        return builder;
    }

    public LTCallInfo getLtCallInfo() {
        return ltCallInfo;
    }

    /**
     * Replacing the info changes the IDs used by later library calls and log lines, but not the
     * analysis log, which keeps the IDs it was built with.
     */
    public void setLtCallInfo(LTCallInfo ltCallInfo) {
        this.ltCallInfo = ltCallInfo;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public int getNotificationType() {
        return notificationType;
    }
}
