/*
 * Maps the SDK's SIP account and call interfaces onto a pjsua2 Endpoint. Most operations are
 * posted as Runnables to one dedicated HandlerThread, so library calls run one at a time, in post
 * order, on a thread registered with pjsua. startLib creates, configures and starts the library
 * with a single TLS transport whose family comes from an IPv6 probe, then tells the
 * SipLibStateListeners in callAgents. endLib destroys the library and swaps in a fresh Endpoint.
 * Accounts and calls live in two concurrent maps; register must create an account before calls are
 * set up on it, and per-call operations find calls by ID.
 */
package com.syvatix.sdk.call.pjsip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.config.LTCallConfig;
import com.syvatix.sdk.call.core.LTCallInfo;
import com.syvatix.sdk.call.sip.SIPCallState;
import com.syvatix.sdk.call.sip.SipAccountOperationsToSibLibInterface;
import com.syvatix.sdk.call.sip.SipAccountStateListener;
import com.syvatix.sdk.call.sip.SipCallInterface;
import com.syvatix.sdk.call.sip.SipCallStateListener;
import com.syvatix.sdk.call.sip.SipLibStateListener;
import com.syvatix.sdk.utils.ScheduleWorker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pj_qos_type;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_state;

public class PjsipImpl implements SipCallInterface, SipAccountOperationsToSibLibInterface {

    private final String TAG = PjsipImpl.class.getSimpleName();

    /**
     * Id returned by transportCreate in startLib for the TLS transport; it is reassigned on every
     * successful start and can also be set from outside through setTransportID.
     */
    public int transportID = 0;

    /**
     * Base for the codec priority ladder in SetPriority; each preferred codec gets this value
     * minus a small offset.
     */
    private final int CodecPriorityMax = 254;
    /**
     * Held in a field so the writer object handed to LogConfig stays referenced from the Java side
     * while the library runs.
     */
    private LTCallLogWriter logWriter;

    /**
     * Keyed by LTCallInfo.getCallAccountID(). Entries are added by register, removed by
     * unregister, and the whole map is cleared by endLib.
     */
    public Map<String, PjsipAccount> activeSipAccounts = new ConcurrentHashMap<>();
    /**
     * Keyed by LTCallInfo.getCallID(). A second call set up with the same ID replaces the earlier
     * entry. hangupCall, declineCall and unregister remove entries, and endLib clears the map.
     */
    public Map<String, PjsipCall> activeSipCalls = new ConcurrentHashMap<>();

    /**
     * Single looper thread that runs every job posted through enqueueJob, so those jobs never
     * overlap and run in the order they were posted.
     */
    private HandlerThread mWorkerThread;
    private Handler mHandler;

    private boolean isLibStarted = false;
    /**
     * Library-state listeners keyed by call ID; setLibStateListener adds or replaces one per ID,
     * and they receive SIPLIB_START or SIPLIB_END from startLib, endLib and
     * removeLibStateListener.
     */
    private Map<String, SipLibStateListener> callAgents = new ConcurrentHashMap<>();

    /**
     * Returns whichever Endpoint the holder currently refers to; after resetEndpoint this is a new
     * object that has not been through libCreate, so callers fetch it again rather than caching
     * it.
     */
    public static Endpoint getEndpoint() {
        return EndpointLazyHolder.instance;
    }


    /**
     * Swaps in a brand-new Endpoint after the old one has been destroyed and deleted, so the next
     * startLib can call libCreate on a fresh object.
     */
    public static void resetEndpoint() {
        EndpointLazyHolder.instance = new Endpoint();
    }

    /**
     * Holder idiom: the first Endpoint is built only when getEndpoint is first called. The field
     * is not final so that resetEndpoint can replace it.
     */
    private static class EndpointLazyHolder {
        private static Endpoint instance = new Endpoint();
    }

    /**
     * Lazily created shared instance through the holder idiom; the JVM's class initialisation
     * makes the first creation happen once.
     */
    public static PjsipImpl getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final PjsipImpl instance = new PjsipImpl();
    }

    /**
     * Starts the worker thread at foreground process priority and maximum Java thread priority,
     * then binds the Handler to its looper. Jobs can only be posted after the looper exists.
     */
    public PjsipImpl() {
        mWorkerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_FOREGROUND);
        mWorkerThread.setPriority(Thread.MAX_PRIORITY);
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper());

        enqueueJob(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only queues the job; the caller returns at once and any result or error appears later on the
     * worker thread.
     */
    protected void enqueueJob(Runnable job) {

        mHandler.post(job);

    }

    /**
     * Counts INIT and STARTING as running as well as RUNNING, so a library still on its way up is
     * treated as available. startLib then skips a second creation, and the other jobs go ahead.
     */
    @Override
    public boolean isLibRunning(){
        int state = PjsipImpl.getEndpoint().libGetState();
        return ((state == pjsua_state.PJSUA_STATE_RUNNING) || (state == pjsua_state.PJSUA_STATE_INIT) ||
                (state == pjsua_state.PJSUA_STATE_STARTING));
    }

    /**
     * Reads the pjsua state; startLib waits while this is true and endLib returns early, so a
     * close in progress is never started or ended a second time.
     */
    private boolean isLibClosing(){
        LTCallLog.d(TAG, "isLibClosing");
        int state = PjsipImpl.getEndpoint().libGetState();
        LTCallLog.d(TAG, "PJSIPLibState: " + state);

        return (state == pjsua_state.PJSUA_STATE_CLOSING);
    }

    /**
     * Falls back to "unknown" when the package lookup throws. The result goes into the SIP
     * User-Agent built in startLib.
     */
    public String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo;
            String packgeName = context.getPackageName();
            LTCallLog.d(TAG, "packgeName: " + packgeName);
            pInfo = context.getPackageManager().getPackageInfo(packgeName, 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "unknown";
        }
        return appVersion;
    }

    /**
     * Registers the calling thread with pjsua only when it is not registered yet; pjsua requires
     * this before a foreign thread calls into the library. Failures are logged, not thrown, so the
     * job that follows still runs.
     */
    protected synchronized void checkThread() {

        try {
            // register the current thread with pjsua
            if ((getEndpoint() != null) && (!getEndpoint().libIsThreadRegistered())) {
                getEndpoint().libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception e) {
            LTCallLog.e(TAG, "Threading: libRegisterThread failed: " + e.getMessage());
        }
    }

    /**
     * Runs on the worker thread. A library that is already running only has its listeners
     * re-notified with SIPLIB_START. Otherwise: probe the network family, create and init the
     * library with media and log settings, create the TLS transport, start, queue the codec setup,
     * then notify the listeners. On failure the catch below tears the library down.
     */
    @Override
    public void startLib() {

        enqueueJob(new Runnable() {
            @Override
            public void run() {

                LTCallLog.d(TAG, "satrtLib");

                try {

                    // Repeat calls are idempotent: every current listener, including one added
                    // since the last start, receives SIPLIB_START again, and nothing is recreated.
                    if(isLibRunning()){
                        for(String callID: callAgents.keySet()){
                            SipLibStateListener callAgent = callAgents.get(callID);
                            if(callAgent != null ){
                                callAgent.onSipLibState(SIPCallState.SIPLIB_START);
                            }
                        }
                        return;
                    }


                    // Polls in 50 ms steps until the state leaves CLOSING. This blocks the worker
                    // thread, so no other queued job runs until the loop ends.
                    while(isLibClosing()){
                        Thread.sleep(50);
                    }

                    // Must run before transportCreate because it sets isIPv6, which chooses
                    // between the TLS6 and TLS transport types below.
                    probeIPv6();

                    // libCreate works on whatever Endpoint the holder currently has, which after
                    // resetEndpoint is a fresh one.
                    getEndpoint().libCreate();
                    String sdk_version = "5.2.2";
                    String app_version = getAppVersion(LTSDK.getContext());
                    String release = Build.VERSION.RELEASE;
                    String device = Build.DEVICE;
                    // Underscores in the device name become spaces so that underscores appear only
                    // as field separators. For example, app 1.0, release 13 and device generic_x86
                    // give Softphone_1.0_5.2.2_android_13_generic x86.
                    device = device.replace("_", " ");
                    String sip_UserAgent = "Softphone_" + app_version + "_" + sdk_version + "_android_" + release + "_" + device;

                    LTCallLog.d(TAG, "sip_UserAgent: " + sip_UserAgent);

                    EpConfig epConfig = new EpConfig();
                    epConfig.getUaConfig().setUserAgent(sip_UserAgent);

                    /** Media settings are taken from LTCallConfig. */

                    final MediaConfig med = epConfig.getMedConfig();
                    // Every media setting is copied from LTCallConfig before libInit; changing
                    // LTCallConfig afterwards has no effect until the library is created again.
                    med.setHasIoqueue(LTCallConfig.getHasIoqueue());
                    med.setQuality(LTCallConfig.getQuality());
                    med.setSndPlayLatency(LTCallConfig.getSndPlayLatency());
                    med.setSndRecLatency(LTCallConfig.getSndRecLatency());
                    med.setClockRate(LTCallConfig.getClockRate());
                    med.setSndClockRate(LTCallConfig.getSndClockRate());
                    med.setChannelCount(LTCallConfig.getChannelCount());
                    med.setEcOptions(LTCallConfig.getEcOptions());
                    med.setEcTailLen(LTCallConfig.getEcTailLen());
                    med.setSndAutoCloseTime(LTCallConfig.getSndAutoCloseTime());
                    med.setNoVad(LTCallConfig.getNoVad());
                    med.setThreadCnt(LTCallConfig.getThreadCnt());
                    med.setAudioFramePtime(LTCallConfig.getAudioFramePtime());
                    med.setMaxMediaPorts(LTCallConfig.getMaxMediaPorts());
                    med.setJbInit(LTCallConfig.getJbInit());
                    med.setJbMinPre(LTCallConfig.getJbMinPre());
                    med.setJbMaxPre(LTCallConfig.getJbMaxPre());
                    med.setJbMax(LTCallConfig.getJbMax());


                    /** Log settings: pjsip log output is routed to LTCallLog. */
                    final LogConfig log = epConfig.getLogConfig();
                    // Log entries up to level 4 reach LTCallLogWriter, which drops some repeated
                    // messages before handing the rest to LTCallLog.
                    log.setLevel(4);

                    logWriter = new LTCallLogWriter();
                    log.setWriter(logWriter);

                    // remove decoration flags 0x180 from log output
                    long logConfigDecor = epConfig.getLogConfig().getDecor();
                    // Clears exactly those bits and keeps all other decoration flags pjsua had set
                    // by default.
                    logConfigDecor &= ~0x180L;
                    epConfig.getLogConfig().setDecor(logConfigDecor);

                    // libInit must come after libCreate and before any transport is created or the
                    // library is started.
                    getEndpoint().libInit(epConfig);
                    // The worker thread is registered right after init, so later jobs on it find
                    // checkThread has nothing to do.
                    getEndpoint().libRegisterThread(Thread.currentThread().getName());

                    // One TLS transport on local port 443, with its QoS type set to voice.
                    TransportConfig tlsTransport = new TransportConfig();
                    tlsTransport.setPort(443);
                    tlsTransport.setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);

                    // Create TLS transport
                    if (isIPv6) {
                        LTCallLog.d(TAG, "isIPv6 : TRUE");
                        transportID = getEndpoint().transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS6, tlsTransport);
                    } else {
                        LTCallLog.d(TAG, "isIPv6 : FALSE");
                        transportID = getEndpoint().transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, tlsTransport);
                    }

                    // The library is started only after the transport exists. The listener
                    // notifications below run only if no step above threw.
                    getEndpoint().libStart();
                    // Queues the codec setup as a separate job on the same thread, so it runs
                    // after this whole job finishes, and therefore after the SIPLIB_START
                    // notifications below.
                    PjsipImpl.this.SetPriority();

                    isLibStarted = true;


                    for(String callID: callAgents.keySet()){
                        SipLibStateListener callAgent = callAgents.get(callID);
                        if(callAgent != null ){
                            callAgent.onSipLibState(SIPCallState.SIPLIB_START);
                        }
                    }

                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while starting PJSIP", exc);
                    // A library left half-built is destroyed, so it is not taken for a started one
                    // and the next startLib creates it again, and the listeners hear that it is
                    // down.
                    if (getEndpoint().libGetState() != pjsua_state.PJSUA_STATE_RUNNING) {
                        try {
                            getEndpoint().libDestroy();
                            getEndpoint().delete();
                        } catch (Exception e) {
                            LTCallLog.e(TAG, "Error while destroying PJSIP", e);
                        }
                        PjsipImpl.resetEndpoint();
                        for (String callID : callAgents.keySet()) {
                            SipLibStateListener callAgent = callAgents.get(callID);
                            if (callAgent != null) {
                                callAgent.onSipLibState(SIPCallState.SIPLIB_END);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs on the caller's thread. If a listener was registered under the ID, it is removed and
     * then sent SIPLIB_END; an unknown ID does nothing.
     */
    @Override
    public void removeLibStateListener(String targetCallID){
        SipLibStateListener callAgent = callAgents.remove(targetCallID);

        if(callAgent != null ){
            LTCallLog.d(TAG, "remove SIPLIB STATE Listener : " + targetCallID );
            callAgent.onSipLibState(SIPCallState.SIPLIB_END);
        }
    }

    /**
     * Runs on the worker thread and does nothing while the library is closing or not running. It
     * destroys and deletes the library, swaps in a new Endpoint and clears both tracking maps. The
     * listener for targetCallID is removed and notified; every other listener stays registered and
     * is told SIPLIB_END.
     */
    @Override
    public void endLib(String targetCallID) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {

                LTCallLog.d(TAG, "EndLib");

                // The closing check comes first because CLOSING is not one of the states
                // isLibRunning accepts.
                if(isLibClosing()){
                    return ;
                }

                if(!isLibRunning()){
                    return ;
                }

                try {
                    checkThread();
                    LTCallLog.d(TAG, "activeSipAccounts size: " + activeSipAccounts.size());
                    LTCallLog.d(TAG, "activeSipCalls size: " + activeSipCalls.size());
                    // The order matters: libDestroy, then delete of the native object, then
                    // resetEndpoint, so later getEndpoint calls never reach the deleted object.
                    getEndpoint().libDestroy();
                    getEndpoint().delete();
                    PjsipImpl.resetEndpoint();
                    // The maps are cleared after the library is gone, so no later job finds an
                    // account or call from the destroyed library.
                    activeSipAccounts.clear();
                    activeSipCalls.clear();

                        LTCallLog.d(TAG, "removeLibStateListener");
                        // This removes the listener for targetCallID and tells it SIPLIB_END
                        // before the loop below, so the loop no longer sees it.
                        removeLibStateListener(targetCallID);


                        SipLibStateListener callAgent = callAgents.remove(targetCallID);

                        // Listeners stay in callAgents, so a later startLib will tell them
                        // SIPLIB_START again.
                        for(String callID: callAgents.keySet()){
                            callAgent = callAgents.get(callID);
                            if(callAgent != null ){
                                LTCallLog.d(TAG, "notify SIPLIB STATE Listener : " + callID);
                                callAgent.onSipLibState(SIPCallState.SIPLIB_END);
                            }
                        }



                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while stopping PJSIP", exc);
                }
            }
        });
        
    }

    /**
     * Sends the text through the account stored under callAccountID on the worker thread. Any
     * exception, including one raised by an unknown ID, is logged and dropped.
     */
    @Override
    public void sendIM(String callAccountID, String message) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                if (!isLibRunning()) {
                    LTCallLog.d(TAG, "Lib is not running");
                    return;
                }

                checkThread();
                LTCallLog.d(TAG, "sendIM: " + message);
                try {
                    // Looks up the account only; this is account-level messaging, unlike
                    // sendMessage, which goes through a tracked call.
                    PjsipAccount pjsipAccount = activeSipAccounts.get(callAccountID);
                    pjsipAccount.sendIM(message);
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while sending IM", exc);
                }
            }
        });
    }

    /**
     * Creates and stores a PjsipAccount only if none exists for the account ID, then always calls
     * register on it. A repeat register reuses the existing account, and the listener passed on
     * that later call is not attached.
     */
    @Override
    public void register(LTCallInfo ltCallInfo, SipAccountStateListener listener) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                if (!isLibRunning()) {
                    LTCallLog.d(TAG, "Lib is not running");
                    return;
                }

                checkThread();
                LTCallLog.d(TAG, "register : " + ltCallInfo.getCallAccountID());

                try {
                    // The account is put in the map before register() is called, so it stays
                    // tracked even if register() throws.
                    PjsipAccount pjsipAccount = activeSipAccounts.get(ltCallInfo.getCallAccountID());
                    if (pjsipAccount == null) {
                        LTCallLog.d(TAG, "pjsipAccount == null");
                        pjsipAccount = new PjsipAccount(ltCallInfo, listener);
                        activeSipAccounts.put(ltCallInfo.getCallAccountID(), pjsipAccount);
                    }
                    pjsipAccount.register();
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while registering", exc);
                }
            }
        });
    }

    /**
     * Removes and deletes every tracked call whose account ID matches, then removes and deletes
     * the account itself. Calls on other accounts and their map entries are left untouched.
     */
    @Override
    public void unregister(LTCallInfo ltCallInfo) {
        enqueueJob(new Runnable() {
            @Override
            public void run() {
                if (!isLibRunning()) {
                    LTCallLog.d(TAG, "Lib is not running");
                    return;
                }

                checkThread();
                LTCallLog.d(TAG, "unregister " + ltCallInfo.getCallAccountID());
                try {
                    // Only calls belonging to this account are removed from the map and deleted.
                    // Calls on other accounts stay tracked.
                    for (String callID : activeSipCalls.keySet()) {
                        PjsipCall call = activeSipCalls.get(callID);
                        if (call != null) {
                            if ((call.getAccountID().equals(ltCallInfo.getCallAccountID()))) {
                                LTCallLog.d(TAG, "unregister remove call:" + callID );
                                // Removing while iterating keySet is allowed here because
                                // ConcurrentHashMap's iterators are weakly consistent and do not
                                // throw ConcurrentModificationException.
                                activeSipCalls.remove(callID);
                                call.delete();
                                call = null;
                            }
                        }
                    }
                    // Calls are deleted before their account, so none of them outlives the account
                    // it was placed on.
                    PjsipAccount pjsipAccount = activeSipAccounts.remove(ltCallInfo.getCallAccountID());

                    if (pjsipAccount != null) {
                        LTCallLog.d(TAG, "unregister account: " + ltCallInfo.getCallAccountID());
                        pjsipAccount.delete();
                        pjsipAccount = null;
                    }
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while unregistering", exc);
                }
            }
        });
    }

    /**
     * The account must already exist from register; if it is missing, the lookup yields null and
     * the failure is logged. Only a successfully created call is stored under the call ID.
     */
    @Override
    public void setupOutgoingCall(LTCallInfo ltCallInfo, SipCallStateListener listener) {

        /**
         * Initiate the outgoing call on the account and keep track of it.
         */
        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipAccount pjsipAccount = activeSipAccounts.get(ltCallInfo.getCallAccountID());
                    PjsipCall call = pjsipAccount.setupOutgoingCall(ltCallInfo, listener);
                    // Later per-call operations (hangup, accept, mute and so on) find the call
                    // only through this entry.
                    activeSipCalls.put(ltCallInfo.getCallID(), call);
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while setupOutgoingCall", exc);
                }
            }
        });


    }

    /**
     * Same flow as setupOutgoingCall: the account comes from register, and the PjsipCall it
     * returns is tracked under the call ID for acceptCall and declineCall.
     */
    @Override
    public void setupIncomingCall(LTCallInfo ltCallInfo, SipCallStateListener listener) {

        /** Initiate the incoming call on the account and keep track of it. */

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipAccount pjsipAccount = activeSipAccounts.get(ltCallInfo.getCallAccountID());

                    PjsipCall call = pjsipAccount.setupIncomingCall(ltCallInfo, listener);
                    activeSipCalls.put(ltCallInfo.getCallID(), call);

                    LTCallLog.d(TAG,"setupIncomingCall : " + ltCallInfo.getCallID());
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while setupIncomingCall", exc);
                }
            }
        });
    }

    /**
     * The call is removed from tracking before anything else, so a second hangup for the same ID
     * only logs an error.
     */
    @Override
    public void hangupCall(final String callID) {

        /**
         * Hangup call.
         */
        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipCall pjsipCall = activeSipCalls.remove(callID);
                    if(pjsipCall != null) {
                        if(pjsipCall.isActive()){
                            LTCallLog.d(TAG, "hangup call: " + callID);
                            pjsipCall.hangUp();
                        }else{
                            LTCallLog.d(TAG, "hangupCall: NOT active call:  " + callID);
                            pjsipCall.getCallListener().onSipCallState(SIPCallState.ENDCALL, LTCallStatusCode.ERROR_CONNECTION);
                        }
                    } else {
                        LTCallLog.e(TAG, "hangup non-existed call error : " + callID);
                    }
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while hangupCall", exc);
                }
            }
        });
    }

    /**
     * The call stays tracked after it is accepted, so hangup, mute, hold and DTMF can still find
     * it.
     */
    @Override
    public void acceptCall(final String callID) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipCall pjsipCall = activeSipCalls.get(callID);
                    if (pjsipCall != null) {
                        LTCallLog.d(TAG, "accept call: " + callID);
                        pjsipCall.acceptCall();
                    }
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while acceptCall", exc);
                }
            }
        });
    }

    /**
     * Unlike acceptCall, this removes the call from tracking before it is declined, so later
     * operations on the ID find nothing.
     */
    @Override
    public void declineCall(final String callID) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipCall pjsipCall = activeSipCalls.remove(callID);
                    if(pjsipCall!=null) {
                        LTCallLog.d(TAG, "decline call: " + callID);
                        pjsipCall.declineCall();
                    }
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while declineCall", exc);
                }
            }
        });
    }

    /**
     * Returns the number of tracked calls, not a call. It runs on the caller's thread and reads
     * the concurrent map directly.
     */
    @Override
    public int getActiveSIPCall(){
        return activeSipCalls.size();
    }

    /**
     * Runs at once on the caller's thread, not through the queue. A second listener for the same
     * ID replaces the first.
     */
    @Override
    public void setLibStateListener(String callID, SipLibStateListener listener) {
        callAgents.put(callID, listener);
        LTCallLog.d(TAG, "Add SIPLIB STATE Listener : " + callID );
    }

    /**
     * Queued on the worker thread; an ID with no tracked call does nothing.
     */
    @Override
    public void setSpeaker(final String callID, final boolean isTurnOnSpeaker) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try{
                    LTCallLog.d(TAG, "setSpeaker");
                    if (!isLibRunning()){
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();

                    PjsipCall pjsipCall = activeSipCalls.get(callID);


                    if (pjsipCall != null) {
                        LTCallLog.d(TAG, "set speaker: " + callID);
                        pjsipCall.setSpeaker(isTurnOnSpeaker);
                    }

                }catch(Exception exc){

                    LTCallLog.e(TAG, "Error while setSpeaker", exc);
                }
            }
        });
    }

    /**
     * Queued on the worker thread; an ID with no tracked call is ignored and no error is logged.
     */
    @Override
    public void setMute(final String callID, final boolean isTurnOnMute) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try{
                    LTCallLog.d(TAG, "setMute");
                    if (!isLibRunning()){
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();

                    PjsipCall pjsipCall = activeSipCalls.get(callID);


                    if (pjsipCall != null) {
                        LTCallLog.d(TAG, "set mute: " + callID);
                        pjsipCall.setMute(isTurnOnMute);
                    }

                }catch(Exception exc){

                    LTCallLog.e(TAG, "Error while setMute", exc);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread without checkThread. It returns false when the library is not
     * running, the call is unknown, or an exception occurs, so false does not always mean unmuted.
     */
    @Override
    public boolean getMuteStatus(final String callID) {

        try{
            LTCallLog.d(TAG, "getMuteStatus");
            if (!isLibRunning()){
                LTCallLog.d(TAG, "Lib is not running");
                return false;
            }
            PjsipCall pjsipCall = activeSipCalls.get(callID);
            if(pjsipCall == null) {
                return false;
            }

            LTCallLog.d(TAG, "get mute: " + callID);
            return pjsipCall.getMuteStatus();
        }catch(Exception exc){

            LTCallLog.e(TAG, "Error while getMuteStatus", exc);
        }
        return false;
    }

    /**
     * Queued on the worker thread; the hold flag is passed to the call only when the ID is
     * tracked.
     */
    @Override
    public void setHold(final String callID, final boolean isTurnOnHold) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try{

                    if (!isLibRunning()){
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();

                    PjsipCall pjsipCall = activeSipCalls.get(callID);


                    if (pjsipCall != null) {
                        LTCallLog.d(TAG, "set hold: " + callID);
                        pjsipCall.setHold(isTurnOnHold);
                    }

                }catch(Exception exc){

                    LTCallLog.e(TAG, "Error while setHold", exc);
                }
            }
        });

    }

    /**
     * Synchronous like getMuteStatus; false is also returned when the library is not running, the
     * call is unknown, or an error occurs.
     */
    @Override
    public boolean getHoldStatus(final String callID) {

        try{
            LTCallLog.d(TAG, "getHoldStatus");
            if (!isLibRunning()){
                LTCallLog.d(TAG, "Lib is not running");
                return false;
            }
            PjsipCall pjsipCall = activeSipCalls.get(callID);
            if(pjsipCall == null) {
                return false;
            }

            LTCallLog.d(TAG, "get hold: " + callID);
            return pjsipCall.getHoldStatus();
        }catch(Exception exc){

            LTCallLog.e(TAG, "Error while getHoldStatus", exc);
        }
        return false;
    }

    /**
     * Sends the text in-dialog on the tracked call, with only the content set on
     * SendInstantMessageParam.
     */
    @Override
    public void sendMessage(final String callID,final String message) {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try{
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipCall pjsipCall = activeSipCalls.get(callID);
                    if (pjsipCall != null) {
                        SendInstantMessageParam prm = new SendInstantMessageParam();
                        prm.setContent(message);
                        pjsipCall.sendInstantMessage(prm);
                    }
                }catch(Exception exc){

                    LTCallLog.e(TAG, "Error while sendMessage", exc);
                }
            }
        });
    }

    /**
     * Passes the digit string and the tone flag through to the call unchanged; an unknown call ID
     * is ignored.
     */
    @Override
    public void sendDTMFDigit(final String callID,final String dtmfDigit, final Boolean isPlayTone) {
        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "Lib is not running");
                        return;
                    }
                    checkThread();
                    PjsipCall pjsipCall = activeSipCalls.get(callID);
                    if (pjsipCall != null) {
                        LTCallLog.d(TAG, "set sendDTMFDigit: " + callID);
                        pjsipCall.dialDtmf(dtmfDigit, isPlayTone);
                    }
                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while sendDTMFDigit", exc);
                }
            }
        });
    }

    /**
     * Written only by probeIPv6 at the start of each startLib and read right after it to choose
     * TLS6 or TLS.
     */
    public boolean isIPv6 = false;

    /**
     * Resets isIPv6 to false, then walks interfaces and addresses in the order Java reports them.
     * The first non-local address that can bind UDP port 4000, resolve the server and send a ping
     * decides the result: IPv6 sets isIPv6 and returns, IPv4 returns with false. A reply is
     * awaited later on another thread and is only logged.
     */
    private void probeIPv6(){
        String sipServerName = "sipserver.example";
        LTCallLog.d(TAG, "SIP server  " + sipServerName );

        isIPv6 = false;

        try{
            // getNetworkInterfaces may return null, which is why the loop checks for null before
            // iterating.
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs != null && nifs.hasMoreElements()){
                NetworkInterface nif = nifs.nextElement();
                Enumeration<InetAddress> addresses = nif.getInetAddresses();
                while (addresses != null && addresses.hasMoreElements()) {
                    InetAddress ipAddr = addresses.nextElement();
                    // skip any-local, link-local and loopback addresses
                    if (ipAddr.isAnyLocalAddress() || ipAddr.isLinkLocalAddress()
                            || ipAddr.isLoopbackAddress()) {
                        // Such addresses cannot reach the server, so they are never chosen.
                        continue;
                    }

                    try {
                        LTCallLog.d(TAG, "probeIPv6: " + "interface name " + nif.getName() + " address " + ipAddr.getHostAddress() );
                        // Binds locally to this address on port 4000; if the bind or the name
                        // lookup throws, the outer catch logs it and the next address is tried.
                        SocketAddress sockAddr = new InetSocketAddress(ipAddr.getHostAddress(),4000);
                        LTCallLog.d(TAG, "probeIPv6: " + "create local socket: " + sockAddr );
                        // Resolving the server name can throw, for example when no DNS answer
                        // exists; that too moves on to the next address.
                        InetAddress serverIpAddr = InetAddress.getByName(sipServerName);
                        LTCallLog.d(TAG, "probeIPv6: " + "sip server ipaddr:  " + serverIpAddr.getHostAddress() );
                        // use udp ping port
                        SocketAddress serverSockAddr = new InetSocketAddress(serverIpAddr.getHostAddress(), 59999);
                        LTCallLog.d(TAG, "probeIPv6: " + "bind server port");
                        // The socket is closed by the scheduled reader below on success, or in the
                        // send-failure branch before moving on.
                        DatagramSocket socket = new DatagramSocket(sockAddr);
                        String pingText = "LTPING";

                        // The payload names the local address family, giving LTPING_IPv6 or
                        // LTPING_IPv4.
                        if( ipAddr instanceof Inet6Address ){
                            pingText += "_IPv6";
                        } else {
                            pingText += "_IPv4";
                        }

                        byte[] bufSend = new byte[64];
                        bufSend = pingText.getBytes();
                        try {
                            DatagramPacket ping = new DatagramPacket(bufSend, bufSend.length, serverSockAddr);
                            socket.send(ping);
                            LTCallLog.d(TAG, "probeIPv6: " + "send udp-ping packet");
                        } catch (Exception e) {
                            if( ipAddr instanceof Inet6Address ){
                                LTCallLog.d(TAG, "ipv6 " + e.getMessage());
                            } else {
                                LTCallLog.d(TAG, "ipv4 " + e.getMessage());
                            }
                            // A failed send closes the socket and tries the next address, so an
                            // address family that cannot route to the server is not chosen.
                            socket.close();
                            continue;
                        }

                        // With the task scheduled 1000 ms later and a 1000 ms receive timeout, a
                        // reply is waited for about two seconds after sending. The task runs on
                        // the IO worker, while startLib goes on at once.
                        socket.setSoTimeout(1000);
                        // The reader task owns the socket from here on: it reads the first text
                        // line of the reply, closes the socket, and logs either the reply or the
                        // error.
                        ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DatagramPacket response = new DatagramPacket(new byte[1024],1024);
                                    socket.receive(response);
                                    byte [] buf_recv = response.getData();
                                    ByteArrayInputStream bais = new ByteArrayInputStream(buf_recv);
                                    InputStreamReader isr = new InputStreamReader(bais);
                                    BufferedReader br = new BufferedReader(isr);
                                    String line = br.readLine();
                                    socket.close();
                                    LTCallLog.d(TAG, "probeIPv6: " + "recv from " + response.getAddress().getHostAddress() + " : " + line);
                                } catch (Exception e) {
                                    socket.close();
                                    LTCallLog.e(TAG, "Error while recv ping" + " error:" + e.getMessage());
                                }
                            }
                        }, 1000, TimeUnit.MILLISECONDS);


                        // The choice rests only on the address family of the successful send, not
                        // on any reply. For example, if the first usable address is IPv4 while an
                        // IPv6 one comes later, isIPv6 stays false.
                        if( ipAddr instanceof Inet6Address ){
                            isIPv6 = true;
                            LTCallLog.d(TAG, "ipv6 is supported ");
                            return;
                        } else {
                            LTCallLog.d(TAG, "ipv4 is supported ");
                            return;
                        }


                    } catch (Exception e) {
                        // A per-address error is logged and the loop continues with the next
                        // address.
                        LTCallLog.e(TAG, "Error while probeIPv6" + " sock error:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LTCallLog.e(TAG, "Error while probeIPv6" + " error:" + e.getMessage());
        }
    }

    /**
     * Queued on the worker thread. It calls handleIpChange with default parameters only when the
     * library is running and at least one call is tracked; with no calls it returns quietly.
     */
    @Override
    public void networkReconnect() {

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                LTCallLog.d(TAG, "networkReconnect");

                if (!isLibRunning()) {
                    LTCallLog.d(TAG, "Lib is not running");
                    return;
                }

                checkThread();

                // The running check is repeated after checkThread, and the call count is read from
                // the map at the moment the job runs.
                if(!isLibRunning() || activeSipCalls.size() <= 0){
                    return;
                }


                try {
                    // A default IpChangeParam is used, so no fields are set here.
                    IpChangeParam changeParam = new IpChangeParam();
                    getEndpoint().handleIpChange(changeParam);
                    LTCallLog.d(TAG, "networkReconnect: " + "handleIpChange");
                } catch (Exception e) {
                    LTCallLog.d(TAG, "Error while networkReconnect" + " error:" + e.getMessage());
                }

            }
        });
    }

    /**
     * Queued from inside the startLib job, so it runs after that job has finished. It sets a
     * descending order: speex/16000 253, speex/8000 252, opus/48000 251, PCMU and PCMA both 250,
     * G729 249. Four other codecs get priority 0.
     */
    private void SetPriority() {

        /**
         * Set priority to codecs.
         *
         */

        enqueueJob(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isLibRunning()) {
                        LTCallLog.d(TAG, "SetPriority: Lib is not running");
                        return;
                    }
                    checkThread();

                    // Offsets from 254 keep every value within the short range the method takes.
                    int priority = CodecPriorityMax;
                    getEndpoint().codecSetPriority("speex/16000", (short) (priority - 1));
                    getEndpoint().codecSetPriority("speex/8000",(short) (priority - 2));
                    getEndpoint().codecSetPriority("opus/48000", (short) (priority - 3));
                    getEndpoint().codecSetPriority("PCMU/8000", (short) (priority - 4));
                    getEndpoint().codecSetPriority("PCMA/8000", (short) (priority - 4));
                    getEndpoint().codecSetPriority("G729/8000", (short) (priority - 5));

                    getEndpoint().codecSetPriority("speex/32000", (short) 0);  // turn off
                    getEndpoint().codecSetPriority("ilbc/8000", (short) 0);    // turn off
                    getEndpoint().codecSetPriority("GSM/8000", (short) 0);     // turn off
                    getEndpoint().codecSetPriority("G722/16000", (short) 0);     // turn off

                } catch (Exception exc) {
                    LTCallLog.e(TAG, "Error while setting codec priorities", exc);
                }
            }
        });
    }

    /**
     * Inner class so that write can call the outer networkReconnect and log with TAG. It counts
     * four kinds of repeated messages and lets only some of each through to LTCallLog.
     */
    class LTCallLogWriter extends LogWriter {
        private long cntOBJisBUSY = 0;
        private long cntNetworkUnreachable = 0;
        private long cntRecordError = 0;
        private long cntDelayBufUnderFlow = 0;
        @Override
        public void write(LogEntry entry) {
            String msg = entry.getMsg();
            // "RTP: Object is busy" entries: counts 0, 200, 400 and so on trigger a queued
            // networkReconnect. Counts 0, 50, 100 and so on are logged, and the rest are dropped.
            // For example, count 0 reconnects and logs, counts 1 to 49 are dropped, and count 50
            // logs.
            if( msg.contains("RTP: Object is busy") ){
                // The reconnect is only queued, so it runs later on the worker thread, not inside
                // the pjsip logging callback.
                if(cntOBJisBUSY%200 == 0){
                    LTCallLog.d(TAG, "RTP: Object is busy" +  " networkReconnect " + cntOBJisBUSY );
                    networkReconnect();
                }
                // The counter is incremented on both paths, so every busy message advances it
                // exactly once.
                if(cntOBJisBUSY%50 != 0){
                    cntOBJisBUSY++;
                    return;
                }
                cntOBJisBUSY++;
            }
            // The post-increment lets the first 50 matches (counter 0 to 49) be dropped. The 51st
            // finds 50, resets the counter and is logged, so one in every 51 gets through.
            if( msg.contains("Network is unreachable") ){
                if( cntNetworkUnreachable++ < 50)
                    return;
                cntNetworkUnreachable = 0;
            }
            // Same scheme with a limit of 300: 300 matches are dropped, then one is logged and the
            // counter resets to 0.
            if( msg.contains("Record thread : error") ){
                if( cntRecordError++ < 300)
                    return;
                cntRecordError = 0;
            }
            if( msg.contains("Underflow, buf_cnt") ){
                if( cntDelayBufUnderFlow++ < 50)
                    return;
                cntDelayBufUnderFlow = 0;
            }

            // Messages matching none of the four patterns always reach LTCallLog, as do those let
            // through by the counters above.
            LTCallLog.d(TAG, entry.getMsg());
        }
    }

    /**
     * Shares the instance monitor with checkThread; Java locks are reentrant, so the nested
     * synchronized call does not block.
     */
    protected synchronized AudDevManager getAudDevManager() {
        // make sure the calling thread is registered with pjsua before using the audio device manager
        checkThread();
        return getEndpoint().audDevManager();
    }

    /**
     * Gives the id stored by the latest successful startLib or by setTransportID; it starts at 0
     * before any transport is created.
     */
    public int getTransportID() {
        return transportID;
    }
    public void setTransportID(int transportID) {
        this.transportID = transportID;
    }
}
