/*
 * Lets a call reach back to its account manager: register or unregister the account, drop the
 * call, upload quality data, invite a group call's members again, and register through an API
 * request.
 */
package com.syvatix.sdk.call.sip;

import com.syvatix.sdk.call.LTCallStateListener;
import com.syvatix.sdk.call.api.CallQualityRequest;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallInfo;

/**
 * What a call asks of its user's account manager: the shared registration and the account's
 * HTTP requests.
 */
public interface SipAccountOperationsToCallCenterManagerInterface {

    void requestRegister(LTCallInfo ltCallInfo);

    void requestUnregister(LTCallInfo ltCallInfo);

    void removeCall(LTCallInfo ltCallInfo);

    void uploadCallQualityData(CallQualityRequest callQualityRequest);

    void reinviteGroupCall(String groupCallID, LTCall ltCall, LTCallStateListener ltCallStateListener);

    void requestRegisterWithAPIRequest(LTCallInfo ltCallInfo);
}
