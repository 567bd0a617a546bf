/*
 * Runs the SDK's call features. The constructor loads the native media and SIP libraries,
 * schedules an hourly maintenance job, and registers listeners for connectivity and mobile signal
 * strength. startCallWithUserID checks a call request and builds an LTCallInfo from it. It then
 * hands that to a per-user LTCallAccountManager, which it finds or creates in the static
 * activeCallAccounts map that the lookup and counting methods also read. Incoming push or IM call
 * messages are parsed by MessageUtil, de-duplicated by call ID and passed to the app's
 * notification listener. The block-list and CDR methods build request objects and return the
 * CallWebAPI Observables.
 */
package com.syvatix.sdk.call;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKNoInitializationException;
import com.syvatix.sdk.call.api.BlockCallRequest;
import com.syvatix.sdk.call.api.CDRRequest;
import com.syvatix.sdk.call.api.CallPrefix;
import com.syvatix.sdk.call.api.CallWebAPI;
import com.syvatix.sdk.call.api.LTBlockListResponse;
import com.syvatix.sdk.call.api.LTUserCDRResponse;
import com.syvatix.sdk.call.config.LTCallConfigUpdater;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallInfo;
import com.syvatix.sdk.call.core.LTCallService;
import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.call.message.LTCallNotificationMessage;
import com.syvatix.sdk.call.message.MessageUtil;
import com.syvatix.sdk.call.pjsip.PjsipImpl;
import com.syvatix.sdk.call.sip.SipAccountOperationsToSibLibInterface;
import com.syvatix.sdk.call.sip.SipCallInterface;
import com.syvatix.sdk.http.response.LTResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerListener;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.CacheUtils;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.NetWorkUtil;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LTCallCenterManager extends AbstractManager {

    private static final String TAG = LTCallCenterManager.class.getSimpleName();

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    /**
     * Byte limit for the JSON form of extInfo on outgoing and group calls. The size is counted
     * with getBytes() in the default charset, so a multi-byte character counts more than once. An
     * extInfo whose JSON is 300 bytes long ends the call with ERROR_EXTINFO_LENGTH.
     */
    public final static int MAX_EXTINFO_LENGTH = 256;

    /**
     * Broadcast receiver for CONNECTIVITY_ACTION, registered in the constructor and given a
     * reference back to this manager.
     */
    private NetworkManager networkManager;

    private NotificationCompat.Builder notificationBuilderCache;  //notification cache, cleared by resetNotificationTypeCache()
    /**
     * Notification id used for the call service; it stays 1 until setAndroidNotification supplies
     * another one.
     */
    private int notificationIDCache = 1;
    private NotificationChannel notificationChannel;

    /**
     * Read once in the constructor; it stays null if the SDK was not initialized at that moment.
     */
    private String MainUserID;

    /**
     * Static, so every LTCallCenterManager instance shares the same accounts, keyed by user ID.
     * ConcurrentHashMap lets the loops below iterate while other threads add or remove accounts.
     */
    public static Map<String, LTCallAccountManager> activeCallAccounts = new ConcurrentHashMap<>();

    /**
     * Both SIP interfaces are served by the same PjsipImpl singleton.
     */
    protected SipCallInterface sdkCallLib;
    protected SipAccountOperationsToSibLibInterface sdkCallAccountLib;

    /////call center listener and observer lists////

    private LTCallNotificationListener appCallNotificationListener;

    /**
     * Call IDs already forwarded to the app listener, bounded to 50 entries, so a repeated invite
     * for the same call is dropped.
     */
    private CacheUtils<String> processedCallCache;

    /**
     * Both fields are assigned later in a task on the main thread, so they are null right after
     * construction.
     */
    public TelephonyManager telephonyManager;
    public LTMobileSignalStrengthMonitor ltMobileSignalStrengthMonitor;

    /**
     * Construction fails with a RuntimeException if either native library cannot be loaded, so no
     * manager exists without the native call stack.
     */
    public LTCallCenterManager() {

        //load native libraries
        try {
            System.loadLibrary("openh264");
            LTCallLog.d(TAG, "OpenH264 loaded");
        } catch (UnsatisfiedLinkError e) {
            LTCallLog.e(TAG, "Error while loading OpenH264 native library", e);
            throw new RuntimeException(e);
        }

        try {
            System.loadLibrary("pjsua2");
            LTCallLog.d(TAG, "PJSIP pjsua2 loaded");
        } catch (UnsatisfiedLinkError e) {
            LTCallLog.e(TAG, "Error while loading PJSIP pjsua2 native library", e);
            throw new RuntimeException(e);
        }

        // PjsipImpl is fetched only after pjsua2 is loaded, since it is the wrapper around that
        // native library.
        sdkCallLib = PjsipImpl.getInstance();
        sdkCallAccountLib = PjsipImpl.getInstance();

        //regular job
        ScheduleWorker.getInstance().getIOWorker().schedulePeriodically(new Runnable() {
            public void run() {
                regularJob();
            }
        }, 1, 3600, TimeUnit.SECONDS);


        {

            // The receiver gets this manager before it is registered, so the first connectivity
            // broadcast can already reach it.
            networkManager = new NetworkManager();
            networkManager.setCallCenterManager(this);
            LTSDK.getContext().registerReceiver(networkManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // The PhoneStateListener is created and registered inside a main-thread task, which
            // ties its signal callbacks to the main looper.
            ScheduleWorker.getInstance().getMainThread().schedule(new Runnable() {
                @Override
                public void run() {

                    telephonyManager = (TelephonyManager) LTSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);

                    ltMobileSignalStrengthMonitor = new LTMobileSignalStrengthMonitor();
                    ltMobileSignalStrengthMonitor.setCallCenterManager(LTCallCenterManager.this);
                    telephonyManager.listen(ltMobileSignalStrengthMonitor, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                }
            });

            // getInstance() is called first so that an uninitialized SDK throws here; the
            // exception is only printed and construction continues.
            try {
                LTSDK.getInstance();
                MainUserID = LTSDK.getMainUserID();
            } catch (LTSDKNoInitializationException e) {
                e.printStackTrace();
            }
        }

        processedCallCache = new CacheUtils<>(50);

        LTCallLog.d(TAG, "LTCallCenterManager");

    }


    public void login() {
        //nothing to do
    }

    public void networkChange(NetworkInfo.State state) {
    }

    public void setManagerListener(ManagerListener managerListener) {
        //nothing to do
    }

    /**
     * Only the four SIP invite and cancel types, delivered by FCM or IM, are handled by this
     * manager; every other type returns false.
     */
    public boolean isSupportType(int type) {
        if (type == LTCallNotificationMessage.SIP_FCM_INVITE ||
                type == LTCallNotificationMessage.SIP_FCM_CANCEL ||
                type == LTCallNotificationMessage.SIP_IM_INVITE ||
                type == LTCallNotificationMessage.SIP_IM_CANCEL) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parsing and dispatch are left to MessageUtil, which is given this manager so it can call
     * notifyCallMessage or notifyCDRMessage.
     */
    public void parseNotifyMessage(String userID, String notifyMessage) {
        MessageUtil.handleCallNotificationMessage(this,userID,notifyMessage);
    }

    public void updateUser(UserEntity user) {
        //nothing to do
    }

    public void terminate() {
    }

    /**
     * Skipped completely without internet. The call config is refreshed first, then the call log
     * is uploaded if no call accounts are active.
     */
    private void regularJob() {
        if (NetWorkUtil.haveInternet()) {

            LTCallConfigUpdater.getInstance().updateCallConfig();

            checkLTCallLog();

        }
    }

    public LTCallNotificationListener getCallNotificationListener() {
        LTCallLog.d(TAG, "LTCallCenterManager : " + this + " getCallNotificationListener : " + appCallNotificationListener);
        return appCallNotificationListener;
    }

    public void setCallNotificationListener(LTCallNotificationListener appCallManager) {
        LTCallLog.d(TAG, "LTCallCenterManager : " + this + " setCallNotificationListenerAAA  appCallManager: " + appCallManager + " appCallNotificationListener: " + appCallNotificationListener);
        this.appCallNotificationListener = appCallManager;
        LTCallLog.d(TAG, "LTCallCenterManager : " + this + " setCallNotificationListenerBBB  appCallNotificationListener: " + appCallNotificationListener );
    }

    /**
     * With no listener the message is dropped before its call ID is cached, so a later copy is
     * still delivered once a listener is set. With a listener, only the first message for a call
     * ID is forwarded while that ID remains among the 50 cached ones.
     */
    public void notifyCallMessage(LTCallNotificationMessage callNotificationMessage) {
        if(this.appCallNotificationListener == null) {
            LTCallLog.d(TAG, "LTCallCenterManager : " + this + " notifyCallMessage appCallNotificationListener: " + appCallNotificationListener);
            return;
        }

        if(processedCallCache.isCached(callNotificationMessage.getCallOptions().getCallID())) {
            LTCallLog.d(TAG, "call has been processed : " + callNotificationMessage.getCallOptions().getCallID());
            return;
        }

        processedCallCache.add(callNotificationMessage.getCallOptions().getCallID());


        this.appCallNotificationListener.onLTCallNotification(callNotificationMessage);
    }

    /**
     * CDR messages go through no duplicate check; each one is forwarded if a listener is set.
     */
    public void notifyCDRMessage(LTCallCDRNotificationMessage callCDRNotificationMessage) {
        if(this.appCallNotificationListener == null) {
            LTCallLog.d(TAG, "LTCallCenterManager : " + this + " notifyCDRMessage appCallNotificationListener: " + appCallNotificationListener);
            return;
        }

        this.appCallNotificationListener.onLTCallCDRNotification(callCDRNotificationMessage);
    }


    /**
     * The message's receiver is used as the local user ID whose account will carry the call.
     */
    public LTCall startCallWithNotificationMessage(LTCallNotificationMessage ltCallNotificationMessage, LTCallStateListener ltCallStateListener) {
        LTCallLog.d(TAG, "startCallWithNotificationMessage : " + ltCallNotificationMessage.getCallOptions().getCallID());
        return startCallWithUserID(ltCallNotificationMessage.getReceiver(),ltCallNotificationMessage.getCallOptions(),ltCallStateListener);
    }

    /**
     * The checks run in order: internet, microphone permission, extInfo size, duplicate incoming
     * call, account, options. The first failure is reported through the listener with a null call,
     * and the method returns null. ltCallStateListener is called without a null check, so it must
     * not be null. On success, the LTCall comes from the user's LTCallAccountManager.
     */
    public LTCall startCallWithUserID(String userID, LTCallOptions ltCallOptions, LTCallStateListener ltCallStateListener) {

        LTCallLog.d(TAG, "startCallWithUserID : " + ltCallOptions.getCallID());

        if (!NetWorkUtil.haveInternet()) {
            ltCallStateListener.onLTCallStateTerminated(null,LTCallStatusCode.NETWORK_DISCONNECT);
            return null;
        }

        // Microphone permission is checked only for calls this device starts, meaning outgoing and
        // group calls; incoming calls skip it here.
        if(ltCallOptions.getCallType() == LTCallType.OUTGOINGCALL || ltCallOptions.getCallType() == LTCallType.GROUPCALL ) {
            int recordAudioPermissionStatus = ContextCompat.checkSelfPermission(LTSDK.getContext(), Manifest.permission.RECORD_AUDIO);
            if (recordAudioPermissionStatus != PackageManager.PERMISSION_GRANTED) {
                ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.NO_RECORD_PERMISSION);
                return null;
            }
        }

        // If serializing extInfo fails, the error is only printed and the call goes on without the
        // size limit being enforced.
        if((ltCallOptions.getCallType() == LTCallType.OUTGOINGCALL || ltCallOptions.getCallType() == LTCallType.GROUPCALL ) && ltCallOptions.getExtInfo() != null) {
            int extInfoLength = 0;
            try {
                extInfoLength = DataObjectMapper.getInstance().writeValueAsString(ltCallOptions.getExtInfo()).getBytes().length;
                if (extInfoLength > LTCallCenterManager.MAX_EXTINFO_LENGTH) {
                    ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_EXTINFO_LENGTH);
                    return null;
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        // An incoming call whose ID is already active on any local account means this device is
        // also on the other end. For a plain call the warning is CALLEE_AT_CALLER_DEVICE. For a
        // group call it depends on whether userID matches the options' user ID: no match gives
        // GROUPCALL_MEMBER_AT_ADMIN_DEVICE, a match gives ANSWER_ELSEWHERE. Each of these warnings
        // returns null.
        if(ltCallOptions.getCallType() == LTCallType.INCOMINGCALL) {
            //incoming call
            LTCall existedCallManager = getCall(ltCallOptions.getCallID());
            LTCallLog.d(TAG,"existedCallManager : " + existedCallManager);

            if(existedCallManager != null) {

                LTCallLog.d(TAG,"check if group call: " + ltCallOptions.getGroupCallID());

                if (Strings.isNullOrEmpty(ltCallOptions.getGroupCallID())) {

                    LTCallLog.d(TAG,"send  CALLEE_AT_CALLER_DEVICE");

                    ltCallStateListener.onLTCallStateWarning(existedCallManager, LTCallStatusCode.CALLEE_AT_CALLER_DEVICE);
                    return null;
                } else {
                    LTCallLog.d(TAG,"check if group call admin " + ltCallOptions.getUserID());

                    if (!userID.equals(ltCallOptions.getUserID())) {

                        LTCallLog.d(TAG,"send  GROUPCALL_MEMBER_AT_ADMIN_DEVICE");

                        ltCallStateListener.onLTCallStateWarning(existedCallManager, LTCallStatusCode.GROUPCALL_MEMBER_AT_ADMIN_DEVICE);
                        return null;
                    } else {

                        LTCallLog.d(TAG,"send  ANSWER_ELSEWHERE");

                        ltCallStateListener.onLTCallStateWarning(existedCallManager, LTCallStatusCode.ANSWER_ELSEWHERE);
                        return null;
                    }
                }
            }
        }

        // On failure getLTCallAccountManager has already reported the reason to the listener, so
        // this method only returns null.
        LTCallAccountManager ltCallAccountManager = getLTCallAccountManager(userID,ltCallStateListener);

        if(ltCallAccountManager == null) {
            return null;
        }

        LTCallInfo ltCallInfo = new LTCallInfo();

        LTCallLog.d(TAG,"ltCallOptions : " + ltCallOptions.toString());

        // Group calls fill only the type, account, members, channel, ISR code and options. They
        // skip the call ID, domain, brand and extInfo setup and the validation switch further
        // down.
        if (ltCallOptions.getCallType() == LTCallType.GROUPCALL) {

            ltCallInfo.setCallType(ltCallOptions.getCallType());

            // Account type codes: DEVICEID is 1, USERID 2, SEMIUID 3 and PHONENUMBER 4. A
            // PHONENUMBER group call sets no peer account ID.
            switch (ltCallOptions.getAccountType()) {
                case DEVICEID:
                    ltCallInfo.setAccountType(1);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getDeviceID());
                    break;
                case USERID:
                    ltCallInfo.setAccountType(2);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getUserID());
                    break;
                case SEMIUID:
                    ltCallInfo.setAccountType(3);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getSemiUID());
                    break;
                case PHONENUMBER:
                    ltCallInfo.setAccountType(4);
                    break;
            }

            // A group call with an empty member list ends with ERROR_OPTION before any call object
            // is created.
            if (ltCallOptions.getGroupCallMembers().size() == 0) {
                ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_OPTION);
                return null;
            }
            ltCallInfo.setGroupCallmembers(ltCallOptions.getGroupCallMembers());
            ltCallInfo.setAppChID(ltCallOptions.getGroupCallAppChID());
            ltCallInfo.setISRCode(ltCallOptions.getIsrCode());

            ltCallInfo.setCallOptions(ltCallOptions);

        } else {
            // Same codes as the group branch. PHONENUMBER also records the callee user ID and ISR
            // code, which the other account types leave unset.
            switch (ltCallOptions.getAccountType()) {
                case DEVICEID:
                    ltCallInfo.setAccountType(1);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getDeviceID());
                    break;
                case USERID:
                    ltCallInfo.setAccountType(2);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getUserID());
                    break;
                case SEMIUID:
                    ltCallInfo.setAccountType(3);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getSemiUID());
                    break;
                case PHONENUMBER:
                    ltCallInfo.setAccountType(4);
                    ltCallInfo.setPeerAccountID( ltCallOptions.getPhoneNumber());
                    ltCallInfo.setCalleeUserID(ltCallOptions.getUserID());
                    ltCallInfo.setISRCode(ltCallOptions.getIsrCode());
                    break;
            }

            ltCallInfo.setCallType(ltCallOptions.getCallType());
            ltCallInfo.setCallID(ltCallOptions.getCallID());
            ltCallInfo.setCallDomain(ltCallOptions.getDomain());
            ltCallInfo.setGroupCallID(ltCallOptions.getGroupCallID());

            ltCallInfo.setCallOptions(ltCallOptions);

            // The brand ID comes from the SDK credentials, not from the call options.
            String credentialBrandId = LTCredentialManager.getInstance().getCredentials().getBrandID();
            ltCallInfo.setBrandID(credentialBrandId);

            try {
                // An empty extInfo map is not serialized at all, so the call info carries no
                // extInfo for it.
                if(ltCallOptions.getExtInfo() != null && !ltCallOptions.getExtInfo().isEmpty())
                    ltCallInfo.setExtInfo(DataObjectMapper.getInstance().writeValueAsString(ltCallOptions.getExtInfo()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }


            LTCallLog.d(TAG,"ltCallInfo : " +ltCallInfo.toString());

            // Outgoing calls need a non-zero account type and a non-empty peer ID. For example,
            // USERID with an empty user ID ends with ERROR_OPTION. Incoming calls need a non-empty
            // call ID. Any other type ends with ERROR_OPTION.
            switch (ltCallInfo.getCallType()) {
                case OUTGOINGCALL:
                    if (ltCallInfo.getAccountType() == 0 || Strings.isNullOrEmpty(ltCallInfo.getPeerAccountID())) {
                        ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_OPTION);
                        return null;

                    }
                    break;
                case INCOMINGCALL:
                    if (Strings.isNullOrEmpty(ltCallInfo.getCallID())) {
                        ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_OPTION);
                        return null;
                    }
                    break;
                case GROUPCALL:
                    break;
                default:
                    ltCallStateListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_OPTION);
                    return null;
            }
        }
        // The account manager creates or returns the LTCall and reports state changes to the given
        // listener.
        return ltCallAccountManager.getLTCall(ltCallInfo,ltCallStateListener);
    }

    /**
     * Synchronized so that the id and the builder are replaced together. A null builder returns
     * NO_ANDROID_NOTIFICATION_BUILDER and leaves both cached values unchanged. When any call is
     * active, LTCallService is sent the "sendCallNotification" action so that its running
     * notification picks up the new builder.
     */
    public synchronized LTCallStatusCode setAndroidNotification(NotificationCompat.Builder builder, int id) {
        if (builder == null) {
            LTCallLog.e(TAG,"ERROR_NULL_NOTIFICATION_BUILDER");
            return LTCallStatusCode.NO_ANDROID_NOTIFICATION_BUILDER;
        }

        notificationIDCache = id;

        setNotificationBuilderCache(builder);

        //refresh the notification of the running call service
        if (getActiveCallCount() > 0) {
            Intent notificationIntent = new Intent(LTSDK.getContext(), LTCallService.class);
            notificationIntent.setAction("sendCallNotification");
            LTCallService.startService(LTSDK.getContext(), notificationIntent);
        }

        return LTCallStatusCode.OK;
    }

    /**
     * Scans the services reported by ActivityManager and matches LTCallService by its fully
     * qualified class name.
     */
    public boolean isCallServiceRunning() {
        ActivityManager manager = (ActivityManager) LTSDK.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(LTCallService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the builder; notificationIDCache keeps its last value.
     */
    public void resetNotificationTypeCache() {
        notificationBuilderCache = null;
    }

    /**
     * Synchronized on this manager, so concurrent starts through it create at most one account
     * manager per user ID. A new account needs a known user who may use voice or video calls.
     * Otherwise the listener gets ERROR_NO_VALID_USER or ERROR_NO_SDK_PERMISSION and null is
     * returned. A new account stays in activeCallAccounts until removeCallAccount is called.
     */
    private synchronized LTCallAccountManager getLTCallAccountManager(String userID, LTCallStateListener appListener){
        LTCallLog.d(TAG, "getLTCallAccountManager userID: " + userID);

        LTCallAccountManager ltCallAccountManager = activeCallAccounts.get(userID);
        if(ltCallAccountManager == null) {
            //find user
            UserEntity user = LTUserManager.getInstance().getUser(userID);

            if (user == null) {
                appListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_NO_VALID_USER);
                return null;
            }

            if (!user.canUseVoiceCall() && !user.canUseVideoCall()) {
                appListener.onLTCallStateTerminated(null, LTCallStatusCode.ERROR_NO_SDK_PERMISSION);
                return null;
            }

            ltCallAccountManager = new LTCallAccountManager(this, user);
            activeCallAccounts.put(userID, ltCallAccountManager);// add to active account list
        }

        return ltCallAccountManager;
    }

    /**
     * Searches the active calls of every account and stops at the first match. An exception from
     * one account is logged and that account is skipped. Returns null when no account has the call
     * ID.
     */
    public LTCall getCall(String targetCallID) {
        LTCall existedCallManager = null;

        for (String accountID : activeCallAccounts.keySet()) {
            try {
                LTCallAccountManager ltCallAccountManager = activeCallAccounts.get(accountID);

                if (ltCallAccountManager != null) {
                    LTCallLog.d(TAG,"activeCalls size " + ltCallAccountManager.getActiveCalls().size());

                    existedCallManager = ltCallAccountManager.getActiveCalls().get(targetCallID);
                    LTCallLog.d(TAG,"find call: " + targetCallID +" callmanager:" + existedCallManager);

                    if (existedCallManager != null) {
                        break;
                    }
                }
            } catch (Exception e) {
                LTCallLog.e(TAG,"Error getCall " + e.toString());
            }
        }
        return existedCallManager;
    }


    /**
     * Both input errors return an Observable that emits an LTErrorInfo with code 1 when it is
     * subscribed to. No request is made in that case.
     */
    public Observable<LTResponse> blockCallWithUserID(String userID, List<String> userIDList) {

        UserEntity user = LTUserManager.getInstance().getUser(userID);
        if (user == null) {

            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Not valid user");
                emitter.onError(errorInfo);
            });
        }

        // A null list and an empty list are both rejected as "Input is empty".
        if((userIDList == null) || (userIDList != null && userIDList.size() == 0)) {

            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Input is empty");
                emitter.onError(errorInfo);
            });
        }

        BlockCallRequest blockCallRequest = new BlockCallRequest();
        CallPrefix callPrefix = new CallPrefix();
        callPrefix.setUserIDs(userIDList);


        // The same user ID fills both the user and the userID fields of the request.
        blockCallRequest.setUser(user.getUserID());
        blockCallRequest.setUserID(user.getUserID());
        blockCallRequest.setUuid(user.getUuid());
        blockCallRequest.setPrefix(callPrefix);

        CallWebAPI callWebAPI = new CallWebAPI();

        return callWebAPI.blockCall(blockCallRequest);
    }

    /**
     * Builds the same request as blockCallWithUserID and sends it to the unblock endpoint; the
     * validation errors are the same.
     */
    public Observable<LTResponse> unBlockCallWithUserID(String userID, List<String> userIDList) {

        UserEntity user = LTUserManager.getInstance().getUser(userID);
        if (user == null) {
            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Not valid user");
                emitter.onError(errorInfo);
            });
        }

        if((userIDList == null) || (userIDList != null && userIDList.size() == 0)) {
            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Input is empty");
                emitter.onError(errorInfo);
            });
        }

        BlockCallRequest unBlockCallRequest = new BlockCallRequest();
        CallPrefix callPrefix = new CallPrefix();
        callPrefix.setUserIDs(userIDList);

        unBlockCallRequest.setUser(user.getUserID());
        unBlockCallRequest.setUserID(user.getUserID());
        unBlockCallRequest.setUuid(user.getUuid());
        unBlockCallRequest.setPrefix(callPrefix);

        CallWebAPI callWebAPI = new CallWebAPI();

        return callWebAPI.unBlockCall(unBlockCallRequest);
    }

    /**
     * Needs only a valid user; the request carries no prefix, so it asks for the whole block list
     * of that user.
     */
    public Observable<LTBlockListResponse> getBlockCallListWithUserID(String userID) {

        UserEntity user = LTUserManager.getInstance().getUser(userID);
        if (user == null) {
            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Not valid user");
                emitter.onError(errorInfo);
            });
        }

        BlockCallRequest getBlockListRequest = new BlockCallRequest();

        getBlockListRequest.setUserID(user.getUserID());
        getBlockListRequest.setUuid(user.getUuid());
        getBlockListRequest.setUser(user.getUserID());

        CallWebAPI callWebAPI = new CallWebAPI();

        return callWebAPI.getBlockList(getBlockListRequest);

    }

    /**
     * markTS and afterN are passed to the CDR request unchanged; only the user is checked here.
     */
    public Observable<LTUserCDRResponse> queryCDRWithUserID(String userID, long markTS, int afterN) {

        UserEntity user = LTUserManager.getInstance().getUser(userID);
        if (user == null) {
            return Observable.create(emitter -> {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, 1, "Not valid user");
                emitter.onError(errorInfo);
            });
        }

        CDRRequest cdrRequest = new CDRRequest();
        cdrRequest.setUserID(user.getUserID());
        cdrRequest.setUuid(user.getUuid());
        cdrRequest.setMarkTS(markTS);
        cdrRequest.setAfterN(afterN);

        CallWebAPI callWebAPI = new CallWebAPI();

        return callWebAPI.requestCDR(cdrRequest);
    }


    /**
     * Counts active calls plus group calls still being set up, summed over all accounts. For
     * example, two accounts with 1 active call and 1 pending group call give 3. An account that
     * throws is logged and left out of the sum.
     */
    public int getActiveCallCount() {
        int totalCalls = 0;
        for (String accountID : activeCallAccounts.keySet()) {
            try {
                LTCallAccountManager ltCallAccountManager = activeCallAccounts.get(accountID);
                if(ltCallAccountManager != null) {
                    totalCalls+= ltCallAccountManager.getActiveCalls().size();
                    totalCalls+= ltCallAccountManager.getInitGroupCalls().size();
                }
            } catch (Exception e) {
                LTCallLog.e(TAG, "Error getNumberOfCalls" + e.toString());
            }
        }
        return totalCalls;
    }

    /**
     * Returns a new list of the account keys at the time of the call, so later changes to the map
     * do not affect it.
     */
    public ArrayList<String> getAccountIDList() {
        ArrayList<String> accountArray = new ArrayList<>();

        for (String accountID : activeCallAccounts.keySet()) {
            try {
                accountArray.add(accountID);
            } catch (Exception e) {
                LTCallLog.e(TAG, "Error getAccountIDList" + e.toString());
            }
        }

        return accountArray;
    }

    /**
     * Only active calls are listed; group calls still being set up, which getActiveCallCount does
     * count, are not included. An error from one account is logged and that account is skipped.
     */
    public ArrayList<String> getCallIDList() {
        ArrayList<String> callArray = new ArrayList<>();

        for (String accountID : activeCallAccounts.keySet()) {
            try {
                LTCallAccountManager callAccountManager = activeCallAccounts.get(accountID);
                for (String callID :callAccountManager.getActiveCalls().keySet() ) {
                    callArray.add(callID);
                }
            } catch (Exception e) {
                LTCallLog.e(TAG, "Error getAccountIDList" + e.toString());
            }
        }

        return callArray;
    }

    /**
     * Removes the account from the shared map; an unknown user ID changes nothing.
     */
    public void removeCallAccount(String userID) {
        LTCallAccountManager ltCallAccountManager;

        LTCallLog.d(TAG,"getNumberOfAccounts " + activeCallAccounts.size());
        ltCallAccountManager = activeCallAccounts.remove(userID);
        if (ltCallAccountManager != null) {
            LTCallLog.d(TAG,"remove call account: " + userID + " success");
            ltCallAccountManager = null;
        }
        LTCallLog.d(TAG,"getNumberOfAccounts " + activeCallAccounts.size());
    }

    /**
     * Logs are uploaded only when no call account is active.
     */
    protected void checkLTCallLog() {
        LTCallLog.d(TAG,"checkLTCallLog getNumberOfAccounts: " + activeCallAccounts.size());
        if (activeCallAccounts.size() == 0) {
            LTCallLog.uploadLTCallLog();
        }
    }

    /**
     * The reconnect is passed to the SIP library only when at least one call account exists.
     */
    protected void networkReconnect() {
        LTCallLog.d(TAG,"networkReconnect");
        if (activeCallAccounts.size() > 0) {
            sdkCallLib.networkReconnect();
        }
    }

    /**
     * The strength is given in ASU as reported by the signal monitor; it is stored for
     * getMobileSignalStrength.
     */
    public void onMobileSignalStrengthChanged(int signalStrengthAsu) {

        setMobileSignalStrength(signalStrengthAsu);

    }


    public NotificationCompat.Builder getNotificationBuilderCache() {
        return notificationBuilderCache;
    }

    public void setNotificationBuilderCache(NotificationCompat.Builder notificationBuilderCache) {
        this.notificationBuilderCache = notificationBuilderCache;
    }

    public int getNotificationIDCache() {
        return notificationIDCache;
    }

    public String getMainUserID() {
        return MainUserID;
    }

    public SipCallInterface getSdkCallLib() {
        return sdkCallLib;
    }

    public SipAccountOperationsToSibLibInterface getSdkCallAccountLib() {
        return sdkCallAccountLib;
    }

    public CacheUtils<String> getProcessedCallCache() {
        return processedCallCache;
    }
    /**
     * Latest mobile signal strength in ASU; it is 0 until the first signal callback arrives.
     */
    int mobileSignalStrength = 0;
    public int getMobileSignalStrength() {
        return mobileSignalStrength;
    }

    public void setMobileSignalStrength(int mobileSignalStrength) {
        this.mobileSignalStrength = mobileSignalStrength;
    }
}
