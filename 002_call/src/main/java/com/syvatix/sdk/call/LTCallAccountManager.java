/*
 * Runs one SIP account on behalf of all calls of a single user. It keeps the active calls by call
 * ID and the group calls still being set up by group call ID. It drives a small registration state
 * machine and routes registration results, invites and instant messages from the SIP library to
 * the matching call. The constructor copies account details from the user and puts the audio and
 * CA resource files into app storage. Calls are built by getLTCall(LTCallInfo, ...), which fills
 * in the account fields, stores the call and starts it. Each call then reaches back through
 * CallAccountOperation to request registering or unregistering, remove itself, upload quality data
 * or reinvite a group. When removal leaves activeCalls empty, the account is dropped from the call
 * center manager.
 */
package com.syvatix.sdk.call;

import android.content.Context;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.api.APIResponse;
import com.syvatix.sdk.call.api.CallQualityRequest;
import com.syvatix.sdk.call.api.CallWebAPI;
import com.syvatix.sdk.call.api.GroupCallRequest;
import com.syvatix.sdk.call.api.SipPasswordResponse;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallInfo;
import com.syvatix.sdk.call.core.LTGroupCall;
import com.syvatix.sdk.call.core.LTIncomingCall;
import com.syvatix.sdk.call.core.LTOutgoingCall;
import com.syvatix.sdk.call.sip.SipAccountOperationsToCallCenterManagerInterface;
import com.syvatix.sdk.call.sip.SipAccountOperationsToSibLibInterface;
import com.syvatix.sdk.call.sip.SipAccountStateListener;
import com.syvatix.sdk.call.sip.SipMessageData;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.ScheduleWorker;
import com.syvatix.sdk.utils.StringFormatUtil;
import com.syvatix.sdk.utils.Unzip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LTCallAccountManager {

    private final String TAG = LTCallAccountManager.class.getSimpleName();

    private LTCallCenterManager callCenterManager;
    /**
     * One instance is handed to every call this manager creates, so all calls share the same
     * registration logic and the same maps.
     */
    private CallAccountOperation callAccountOperation;
    /**
     * The single listener passed to the SIP library on every register call, whichever call started
     * the registration.
     */
    private CallAccountListener callAccountListener;

    /**
     * Starts as NON_REGISTERED and is only ever assigned inside accountStateMachine.
     */
    private LTCallAccountState currentAccountState;

    /**
     * Source of the user ID, UUID, SIP account ID, password, domain and DID number copied into
     * each call's info. The SIP ID and password are replaced when requestRegisterWithAPIRequest
     * fetches new ones.
     */
    private LTCallAccountInfo masterAccountInfo;
    private SipAccountOperationsToSibLibInterface callLib;

    /**
     * Keyed by call ID. Only these calls count toward keeping the account registered and toward
     * removing the account. Scheduled IO-worker tasks and library callbacks also read it, so it is
     * a concurrent map.
     */
    protected Map<String, LTCall> activeCalls = new ConcurrentHashMap<>();
    /**
     * Keyed by group call ID. Entries leave the map when the group-call server request fails or
     * removeCall sees the call's group call ID.
     */
    protected Map<String, LTCall> initGroupCalls = new ConcurrentHashMap<>();

    /**
     * Set once by loadResourceFile and copied into the call info on every registration.
     */
    private String holdAudioFilePath;
    private String muteAudioFilePath;
    private String rootCAFilePath;

    public LTCallAccountManager(LTCallCenterManager ltCallCenterManager, UserEntity user) {

        this.callCenterManager = ltCallCenterManager;
        masterAccountInfo = new LTCallAccountInfo();
        masterAccountInfo.copyAccountInfoFromUser(user);

        this.callLib = ltCallCenterManager.sdkCallAccountLib;

        callAccountOperation = new CallAccountOperation();
        callAccountListener = new CallAccountListener();
        currentAccountState = LTCallAccountState.NON_REGISTERED;


        // Runs on the constructing thread, so the first manager pays for copying the raw
        // resources. Later managers find the files already present.
        loadResourceFile();

        LTCallLog.d(TAG, "LTCallAccountManager userID: " + user.getUserID());
    }

    /**
     * Builds absolute paths inside the app's private files directory and copies each raw resource
     * there only if the file is absent. All three copies share one try block, so an IOException in
     * one copy skips the copies after it. Any skipped file is still missing and is attempted again
     * the next time a manager is constructed.
     */
    private void loadResourceFile() {
        String basePath = LTSDK.getContext().getFilesDir().getAbsolutePath();
        holdAudioFilePath = basePath + "/toy_mono.wav";
        muteAudioFilePath = basePath + "/no_sound.wav";
        rootCAFilePath = basePath + "/rootca.pem";
        try {
            copyIfNotExist(LTSDK.getContext(), R.raw.toy_mono, holdAudioFilePath);
            copyIfNotExist(LTSDK.getContext(), R.raw.no_sound, muteAudioFilePath);
            copyIfNotExist(LTSDK.getContext(), R.raw.rootca, rootCAFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void unZipFile(Context context, int ressourceId, String target) throws IOException {
        File fileToCopy = new File(target);
        if(!fileToCopy.exists()){
            Unzip.unZipPasswordFile(context, context.getResources().openRawResource(R.raw.rootca));
        }
    }


    /**
     * Only existence is checked, so a file already present is kept whatever its content. Only the
     * bare file name is passed on, because openFileOutput takes a name rather than a path and
     * writes into the same files directory that loadResourceFile uses to build its paths.
     */
    private void copyIfNotExist(Context context, int ressourceId, String target) throws IOException {
        File fileToCopy = new File(target);
        if(!fileToCopy.exists()){
            copyFromPackage(context, ressourceId, fileToCopy.getName());
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name, but callers reach this only when the
     * file is absent.
     */
    private void copyFromPackage(Context context, int ressourceId, String target) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(target, Context.MODE_PRIVATE);
        InputStream inputStream = context.getResources().openRawResource(ressourceId);
        int readByte;
        // Copies in 8048-byte chunks. The streams are closed either way, and a partly written
        // file is deleted, so the next copyIfNotExist copies it again.
        byte[] buff =new byte[8048];
        try {
            while (( readByte = inputStream.read(buff)) != -1 ){
                outputStream.write(buff, 0, readByte);
            }
            outputStream.flush();
        } catch (IOException e) {
            context.deleteFile(target);
            throw e;
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }


    /**
     * Returns the live map, not a copy, so changes made by the caller act on this manager's state.
     */
    public Map<String, LTCall> getInitGroupCalls(){
        return initGroupCalls;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller act on this manager's state.
     */
    public Map<String, LTCall> getActiveCalls(){
        return activeCalls;
    }

    /**
     * Asks the server to create the group call, using the master account for the user, UUID and
     * caller, and the call info for channel, members, code and account type. The reply comes
     * asynchronously. OK leaves everything as is. Each known failure code, any other code, or a
     * transport error terminates the call through the listener with a matching status and drops it
     * from initGroupCalls. For example, NO_CHANNEL terminates with ERROR_GROUPCALL_NO_CHANNEL. A
     * null result is only logged, and the call stays in initGroupCalls.
     */
    public void initGroupCall(final LTCall ltCall, final LTCallInfo ltCallInfo, final LTCallStateListener ltCallStateListener) {

        GroupCallRequest groupCallRequest = new GroupCallRequest();
        groupCallRequest.setUserID(masterAccountInfo.getUserID());
        groupCallRequest.setUuid(masterAccountInfo.getUuid());
        // Account type 4 sends the master phone number as admin; every other type sends the master
        // user ID.
        if(ltCallInfo.getAccountType() == 4){
            groupCallRequest.setAdmin(masterAccountInfo.getPhoneNumber());
        }else{
            groupCallRequest.setAdmin(masterAccountInfo.getUserID());
        }

        groupCallRequest.setCaller(masterAccountInfo.getUserID());
        groupCallRequest.setAppChID(ltCallInfo.getAppChID());
        groupCallRequest.setMembers(ltCallInfo.getGroupCallmembers());
        groupCallRequest.setISRCode(ltCallInfo.getISRCode());
        groupCallRequest.setAccType(String.valueOf(ltCallInfo.getAccountType()));

        CallWebAPI callWebAPI = new CallWebAPI();
        callWebAPI.createGroupCall(ltCallInfo.getGroupCallID(), groupCallRequest, new LTCallbackResultListener<APIResponse>() {

            @Override
            public void onResult(APIResponse result) {
                if (result == null) {
                    LTCallLog.d(TAG, "result==null");
                    return;
                }

                LTCallLog.d(TAG, "result: getStatus " + result.getStatus() + " getReturnCode " + result.getReturnCode());

                switch (result.getReturnCode()) {
                    case CallWebAPI.OK:
                        break;
                    case CallWebAPI.NO_CHANNEL:
                        ltCallStateListener.onLTCallStateTerminated(ltCall, LTCallStatusCode.ERROR_GROUPCALL_NO_CHANNEL);
                        initGroupCalls.remove(ltCallInfo.getGroupCallID());
                        break;
                    case CallWebAPI.NO_ACCOUNT_BALANCE:
                        ltCallStateListener.onLTCallStateTerminated(ltCall, LTCallStatusCode.ERROR_GROUPCALL_INSUFFICIENT_BALANCE);
                        initGroupCalls.remove(ltCallInfo.getGroupCallID());
                        break;
                    case CallWebAPI.TOO_MANY_INVITEE:
                        ltCallStateListener.onLTCallStateTerminated(ltCall, LTCallStatusCode.ERROR_GROUPCALL_TOO_MANY_INVITEE);
                        initGroupCalls.remove(ltCallInfo.getGroupCallID());
                        break;
                    default:
                        ltCallStateListener.onLTCallStateTerminated(ltCall, LTCallStatusCode.ERROR_CONNECTION);
                        initGroupCalls.remove(ltCallInfo.getGroupCallID());
                        break;
                }
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                LTCallLog.d(TAG, "onError:" + errorInfo.toString());
                ltCallStateListener.onLTCallStateTerminated(ltCall, LTCallStatusCode.ERROR_CONNECTION);
                initGroupCalls.remove(ltCallInfo.getGroupCallID());

            }
        });
    }


    /**
     * Returns a new list holding the call IDs present while the keys are iterated. Later changes
     * to activeCalls do not show in it.
     */
    public ArrayList<String> getCallIDList() {
        ArrayList<String> callArray = new ArrayList<String>();

        for (String callID : activeCalls.keySet()) {
            callArray.add(callID);
        }

        return callArray;
    }

    /**
     * Returns null for an unknown ID. A null ID also gives null, because ConcurrentHashMap.get
     * throws NullPointerException on a null key and the catch swallows it.
     */
    public LTCall getLTCall(String CallID) {
        LTCall ltCall = null;
        try {
            ltCall = activeCalls.get(CallID);
        } catch (Exception exc) {
            LTCallLog.e(TAG, "Error getLTCall" + exc.toString());
        }

        return ltCall;
    }


    /**
     * Overwrites the info's user ID, SIP account ID, password and DID number with the master
     * values, keeping the caller's domain unless it is null. It then builds the call for the call
     * type, stores it and starts it. An exception is only logged: the result is null if the
     * constructor threw, but a call that failed in startCall is returned and stays stored. Any
     * type outside the three cases returns null.
     */
    public LTCall getLTCall(LTCallInfo ltCallInfo, LTCallStateListener ltCallStateListener) {

        LTCall ltCall = null;

        ltCallInfo.setUserID(masterAccountInfo.getUserID());
        ltCallInfo.setCallAccountID(masterAccountInfo.getCallAccountID());
        ltCallInfo.setCallAccountPassword(masterAccountInfo.getCallAccountPassword());
        if(ltCallInfo.getCallDomain() == null) {
            ltCallInfo.setCallDomain(masterAccountInfo.getCallDomain());
        }
        ltCallInfo.setDIDNumber(masterAccountInfo.getDIDNumber());

        LTCallLog.d(TAG, "ltCallInfo :" + ltCallInfo.toString());

        try {
            switch (ltCallInfo.getCallType()) {
                case OUTGOINGCALL:
                    // A fresh random call ID is set on the info and on its call options before the
                    // call is built, because the map key below is read from the constructed call.
                    ltCallInfo.setCallID(UUID.randomUUID().toString());
                    ltCallInfo.getCallOptions().setCallID(ltCallInfo.getCallID());
                    // Storing the call before startCall means any register request the call makes
                    // while starting finds activeCalls non-empty, since requestRegister gives up
                    // when the map is empty.
                    ltCall = new LTOutgoingCall(ltCallInfo, callAccountOperation, ltCallStateListener, callCenterManager);

                    if (ltCall != null) {
                        activeCalls.put(ltCall.getCallID(), ltCall);
                    }

                    ltCall.startCall();
                    break;
                case INCOMINGCALL:
                    // Incoming calls keep the call ID already present in the info.
                    ltCall = new LTIncomingCall(ltCallInfo, callAccountOperation, ltCallStateListener, callCenterManager);

                    if (ltCall != null) {
                        activeCalls.put(ltCall.getCallID(), ltCall);
                    }
                    ltCall.startCall();
                    break;
                case GROUPCALL:
                    // A group call gets a fresh random group call ID. It is kept in initGroupCalls
                    // rather than activeCalls, so it does not count toward registration or account
                    // removal.
                    ltCallInfo.setGroupCallID(UUID.randomUUID().toString());
                    ltCall = new LTGroupCall(ltCallInfo, callAccountOperation, ltCallStateListener, callCenterManager);

                    LTCallLog.d(TAG, "getLTCall :" + ltCall);

                    if (ltCall != null) {
                        initGroupCalls.put(ltCall.getGroupCallID(), ltCall);
                    }

                    // The server request is asynchronous. The init timer below starts right after
                    // sending, without waiting for the reply.
                    initGroupCall(ltCall, ltCallInfo, ltCallStateListener);

                    LTGroupCall ltGroupCall = (LTGroupCall)ltCall;
                    ltGroupCall.startInitGroupCallTimer();

                    LTCallLog.d(TAG, "create groupcall manager :" + ltCall.getGroupCallID() + "  initGroupCalls size() " + initGroupCalls.size());

                    break;
                default:
                    break;
            }
        } catch (Exception exc) {
            LTCallLog.e(TAG, "getCallManager Error:" + exc.toString());

        }

        return ltCall;
    }

    /**
     * The callbacks every call uses. requestRegister and requestUnregister lock this inner
     * instance, while accountStateMachine locks the outer manager.
     */
    private class CallAccountOperation implements SipAccountOperationsToCallCenterManagerInterface {

        @Override
        synchronized public void requestRegister(final LTCallInfo ltCallInfo) {

            if (ltCallInfo == null) {
                LTCallLog.d(TAG, "register fail : null ltCallInfo");
                return;
            }

            // With no active call there is nothing to register for, so the state is forced back to
            // NON_REGISTERED.
            if (activeCalls.size() == 0) {
                LTCallLog.d(TAG, "register fail : no active call");
                accountStateMachine(LTCallAccountState.NON_REGISTERED, ltCallInfo);
                return;
            }

            LTCallLog.d(TAG, "requestRegister callid : " + ltCallInfo.getCallID() + " " + currentAccountState.toString());

            switch (currentAccountState) {
                case NON_REGISTERED:
                    accountStateMachine(LTCallAccountState.REGISTERING, ltCallInfo);
                    break;
                case REGISTERING:
                    //do nothing
                    break;
                case REGISTERED:
                    LTCall ltCall = activeCalls.get(ltCallInfo.getCallID());
                    if (ltCall != null) {
                        ltCall.onRegistrationState(LTCallStatusCode.OK);
                    }
                    return;
                case UNREGISTERING:
                    ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            CallAccountOperation.this.requestRegister(ltCallInfo);
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                    break;
            }


        }

        @Override
        synchronized public void requestUnregister(final LTCallInfo ltCallInfo) {

            if (ltCallInfo == null) {
                LTCallLog.d(TAG, "unregister fail : null ltCallInfo");
                return;
            }

            // With no active call the state is simply reset to NON_REGISTERED and the library is
            // not asked to unregister.
            if (activeCalls.size() == 0) {
                LTCallLog.d(TAG, "un-register fail : no active call");
                accountStateMachine(LTCallAccountState.NON_REGISTERED, ltCallInfo);
                return;
            }

            LTCallLog.d(TAG, "requestUnRegister callid : " + ltCallInfo.getCallID() + " " + currentAccountState.toString());

            // Other calls still rely on the registration, so it is kept.
            if (activeCalls.size() > 1) {
                return;
            }

            switch (currentAccountState) {
                case NON_REGISTERED:
                    break;
                case REGISTERING:
                    //wait and try unregister
                    ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            CallAccountOperation.this.requestUnregister(ltCallInfo);
                        }
                    }, 1000, TimeUnit.MILLISECONDS);
                    break;
                case REGISTERED:
                    if (activeCalls.size() == 1) {

                        LTCall ltCall = activeCalls.get(ltCallInfo.getCallID());
                        if (ltCall == null) {
                            return;
                        }
                        // The 500 ms delay comes before entering UNREGISTERING. A call that
                        // registers in that window still sees REGISTERED and is answered at once;
                        // the count is checked again after the delay, so it keeps the registration.
                        ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
                            @Override
                            public void run() {
                                // The last call is normally removed within these 500 ms, so an
                                // empty map here is the expected case. A non-empty map means
                                // another call arrived and still needs the registration.
                                if (activeCalls.size() > 0) {
                                    return;
                                }
                                accountStateMachine(LTCallAccountState.UNREGISTERING, ltCallInfo);
                            }
                        }, 500, TimeUnit.MILLISECONDS);


                    }
                    break;
                // Already unregistering: UNREGISTERING falls through to default and does nothing.
                case UNREGISTERING:

                default:
                    break;

            }

        }

        @Override
        public void removeCall(LTCallInfo ltCallInfo) {

            if (ltCallInfo == null) {
                LTCallLog.d(TAG, "removeCall fail : null ltCallInfo");
                return;
            }

            if (ltCallInfo.getCallID() != null) {
                activeCalls.remove(ltCallInfo.getCallID());
            }
            if (ltCallInfo.getGroupCallID() != null) {
                LTCallLog.d(TAG, "remove group call");
                initGroupCalls.remove(ltCallInfo.getGroupCallID());
            }

            if (activeCalls.size() == 0) {
                callCenterManager.removeCallAccount(masterAccountInfo.getUserID());
                callCenterManager.checkLTCallLog();
            }
        }


        @Override
        public void uploadCallQualityData(CallQualityRequest callQualityRequest) {
            callQualityRequest.setUserID(masterAccountInfo.getUserID());
            callQualityRequest.setUuid(masterAccountInfo.getUuid());

            String relativeUserID = masterAccountInfo.getRelativeUserID();
            String relativeUUID = null;
            try {
                if (relativeUserID != null) {
                    relativeUUID = LTUserManager.getInstance().getUser(relativeUserID).getUuid();
                    LTCallLog.d(TAG, "relativeUserID " + relativeUserID + " relativeUUID: " + relativeUUID);
                    if (relativeUUID != null) {
                        callQualityRequest.setUserID(relativeUserID);
                        callQualityRequest.setUuid(relativeUUID);
                        LTCallLog.d(TAG, "Send CallQuality with Account user: " + masterAccountInfo.getUserID() + " with relative User: " + relativeUserID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CallWebAPI callWebAPI = new CallWebAPI();
            callWebAPI.uploadCallQuality(callQualityRequest, new LTCallbackResultListener<APIResponse>() {
                @Override
                public void onResult(APIResponse result) {
                    if (result == null) {
                        LTCallLog.d(TAG, "result==null");
                        return;
                    }
                    LTCallLog.d(TAG, "uploadCallQualityData result: " + result.getReturnCode());
                }

                @Override
                public void onError(LTErrorInfo errorInfo) {
                    LTCallLog.d(TAG, "uploadCallQualityData onError:" + errorInfo.toString());
                }
            });

        }

        @Override
        public void reinviteGroupCall(final String groupCallID, final LTCall ltCall, final LTCallStateListener ltCallStateListener) {

            GroupCallRequest groupCallRequest = new GroupCallRequest();
            groupCallRequest.setUserID(masterAccountInfo.getUserID());
            groupCallRequest.setUuid(masterAccountInfo.getUuid());

            if(ltCall.getCallType() == LTCallType.GROUPCALL) {
                LTCallLog.d(TAG, "reinviteGroupCall By admin: " + masterAccountInfo.getUserID());
                groupCallRequest.setCaller(masterAccountInfo.getUserID());
            } else {
                LTCallLog.d(TAG, "reinviteGroupCall By member: " + masterAccountInfo.getUserID() + " groupcall caller: " + ltCall.getCallOptions().getUserID());
                groupCallRequest.setCaller(ltCall.getCallOptions().getUserID());
            }

            groupCallRequest.setAccType(String.valueOf(ltCall.getLtCallInfo().getAccountType()));

            CallWebAPI callWebAPI = new CallWebAPI();
            callWebAPI.createGroupCall(groupCallID, groupCallRequest, new LTCallbackResultListener<APIResponse>() {

                @Override
                public void onResult(APIResponse result) {
                    if (result == null) {
                        LTCallLog.d(TAG, "result==null");
                        return;
                    }

                    LTCallLog.d(TAG, "reinviteGroupCall result: " + result.getStatus());
                }

                @Override
                public void onError(LTErrorInfo errorInfo) {
                    LTCallLog.d(TAG, "reinviteGroupCall onError:" + errorInfo.toString());

                }
            });
        }

        @Override
        public void requestRegisterWithAPIRequest(LTCallInfo ltCallInfo) {
            unregistering(ltCallInfo);
            accountStateMachine(LTCallAccountState.NON_REGISTERED, ltCallInfo);
            LTRequest request = new LTRequest();
            request.setUserID(masterAccountInfo.getUserID());
            request.setUuid(masterAccountInfo.getUuid());

            CallWebAPI callWebAPI = new CallWebAPI();
            callWebAPI.requestSipPassword(request, new LTCallbackResultListener<SipPasswordResponse>() {
                @Override
                public void onResult(SipPasswordResponse result) {
                    if (result == null) {
                        LTCallLog.d(TAG, "requestSipPassword result==null");
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, "Empty Data");
                        // Without a new password the registration stays forbidden.
                        callAccountListener.onRegistrationState(LTCallStatusCode.REGISTER_FORBIDDEN);
                        return;
                    }

                    masterAccountInfo.setCallAccountID(result.getDeviceID());
                    masterAccountInfo.setCallAccountPassword(result.getSipPassword());

                    LTUserManager.getInstance().updateSipPassword(masterAccountInfo.getUserID(), result.getSipPassword());

                    LTCallLog.d(TAG, "requestSipPassword sipAccount:" + result.getDeviceID());
                    // The password is masked before logging.
                    LTCallLog.d(TAG, "requestSipPassword passwd:" + StringFormatUtil.maskString(result.getSipPassword(), 2, 2));

                    requestRegister(ltCallInfo);
                }

                @Override
                public void onError(LTErrorInfo errorInfo) {
                    LTCallLog.d(TAG, "requestSipPassword onError:" + errorInfo.toString());
                    callAccountListener.onRegistrationState(LTCallStatusCode.REGISTER_FORBIDDEN);
                }
            });
        }
    }

    /**
     * Records the new state first, then runs its side effect. Only REGISTERING and UNREGISTERING
     * call the library. NON_REGISTERED and REGISTERED just record the state.
     */
    private synchronized void accountStateMachine(LTCallAccountState state, LTCallInfo ltCallInfo) {
        currentAccountState = state;
        switch (state) {
            case NON_REGISTERED:
                break;
            case REGISTERING:
                registering(ltCallInfo);
                break;
            case UNREGISTERING:
                unregistering(ltCallInfo);
                ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Passing null is fine because the NON_REGISTERED branch reads no call
                        // info. The reset happens 500 ms after unregistering whatever the state is
                        // by then.
                        accountStateMachine(LTCallAccountState.NON_REGISTERED, null);
                    }
                }, 500, TimeUnit.MILLISECONDS);
                break;
            case REGISTERED:
                break;
            default:
                break;
        }
    }

    /**
     * Copies the master SIP credentials and the CA and audio paths into the call's info, fills the
     * domain from the master if it is null or empty, and asks the library to register. The outcome
     * comes back through callAccountListener.onRegistrationState.
     */
    private void registering(LTCallInfo ltCallInfo) {
        LTCallLog.d(TAG, masterAccountInfo.getCallAccountID() + " registering for call: " + ltCallInfo.getCallID());

        ltCallInfo.setCallAccountID(masterAccountInfo.getCallAccountID());
        ltCallInfo.setCallAccountPassword(masterAccountInfo.getCallAccountPassword());
        ltCallInfo.setRootCAFilePath(rootCAFilePath);
        ltCallInfo.setHoldAudioFilePath(holdAudioFilePath);
        ltCallInfo.setMuteAudioFilePath(muteAudioFilePath);

        // getLTCall only fills a null domain. This check also replaces an empty one.
        if(Strings.isNullOrEmpty(ltCallInfo.getCallDomain())) {
            ltCallInfo.setCallDomain(masterAccountInfo.getCallDomain());
            LTCallLog.d(TAG, "setCallDomain: " + ltCallInfo.toString());
        }

        callLib.register(ltCallInfo, callAccountListener);

    }

    /**
     * Logs and asks the library to unregister using this call's info. The state change itself is
     * left to the caller.
     */
    private void unregistering(LTCallInfo ltCallInfo) {
        LTCallLog.d(TAG, masterAccountInfo.getCallAccountID() + " unregistering for call: " + ltCallInfo.getCallID());

        callLib.unregister(ltCallInfo);
    }

    private class CallAccountListener implements SipAccountStateListener {
        @Override
        public void onRegistrationState(LTCallStatusCode status) {

            // A failure seen during REGISTERING moves the state back to NON_REGISTERED before the
            // calls hear of it, so a later register request starts a new registration.
            if (status != LTCallStatusCode.OK && currentAccountState == LTCallAccountState.REGISTERING) {
                accountStateMachine(LTCallAccountState.NON_REGISTERED, null);
            }

            // Group calls waiting in initGroupCalls are not told about registration changes.
            for (String callUUID : activeCalls.keySet()) {
                LTCall callManager = activeCalls.get(callUUID);
                if (callManager != null) {
                    callManager.onRegistrationState(status);
                }
            }

            if (status == LTCallStatusCode.OK) {
                // Only a success seen during REGISTERING moves the state to REGISTERED.
                if (currentAccountState == LTCallAccountState.REGISTERING) {
                    accountStateMachine(LTCallAccountState.REGISTERED, null);
                }
            }
        }

        @Override
        public void onRecvSipInvite(String callID) {

            LTCall ltCall = activeCalls.get(callID);
            if (ltCall != null) {
                ltCall.onRecvSipInvite(callID);
            }
        }

        @Override
        public void onRecvInstantMessage(String message) {

            try {

                SipMessageData data = DataObjectMapper.getInstance().readValue(message, SipMessageData.class);
                LTCallLog.d(TAG, "msgType:" + data.getMsgCode());
                LTCallLog.d(TAG, "calluuid:" + data.getCallID());
                LTCall ltCall = activeCalls.get(data.getCallID());

                ltCall.onRecvInstantMessage(data);

            } catch (Exception exc) {
                exc.printStackTrace();

            }
        }
    }

}
