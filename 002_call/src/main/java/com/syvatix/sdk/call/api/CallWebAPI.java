/*
 * Wraps the call service's HTTP endpoints, built from the shared LTHttpClientHelper, in two
 * styles. Group call creation, call-quality upload and SIP password lookup start at once on the io
 * scheduler and report to an LTCallbackResultListener. Transport failures reach that listener as
 * EXCEPTION errors. CDR queries and the three block-list operations instead return Observables for
 * the caller to subscribe to. Each is flatMapped through a private handle method that checks the
 * return code and either emits a result or fails with an LTErrorInfo. The parse methods copy the
 * wire responses into the SDK-facing LT* response classes.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;
import com.syvatix.sdk.call.message.MessageUtil;
import com.syvatix.sdk.http.LTHttpClientHelper;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.http.response.LTResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class CallWebAPI {
    private final String TAG = CallWebAPI.class.getSimpleName();

    private String GROUP_CALL_PATH = "/OPM/call/group/";
    private String GROUP_CALL_ADMIN_PATH = "/OPM/call/group/%s/admin";

    /**
     * A return code of OK is the only success value; every other code reaches the caller as a
     * RESPONSE_ERROR carrying the server code and message, except the group call's own codes.
     */
    public static final int OK = 0;
    /**
     * Server codes for group calls; nothing in this class compares a response against them, only
     * against OK.
     */
    public static final int NO_CHANNEL = 716;
    public static final int NO_ACCOUNT_BALANCE = 717;
    public static final int TOO_MANY_INVITEE = 718;

    /**
     * Fills defaults into the caller's own request object before sending: a null appChID becomes a
     * fixed channel string and a null ISRCode becomes an empty string, so both fields always carry
     * a value in the body. The request is changed in place, so the caller sees these defaults
     * afterwards. The groupCallID goes into the URL path, not the body.
     */
    public void createGroupCall(String groupCallID, GroupCallRequest groupCallRequest, LTCallbackResultListener<APIResponse> listener) {
        if (groupCallRequest.getAppChID() == null) {
            groupCallRequest.setAppChID("APPLLL");
        }
        if (groupCallRequest.getISRCode() == null) {
            groupCallRequest.setISRCode("");
        }
        LTCallLog.d(TAG, "groupCallRequest: " + groupCallRequest.toString());
        // Subscribing here sends the request right away, and subscribeOn moves the work to the io
        // scheduler, so this method returns without waiting. No observeOn is applied, so listener
        // callbacks are not switched to any particular thread here.
        LTHttpClientHelper.getInstance().createService(CallWebService.class)
                .getGroupCall(groupCallID, groupCallRequest)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<APIResponse>() {
                    // The Disposable is not kept, so once started the request cannot be cancelled
                    // through this class.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(APIResponse response) {
                        LTCallLog.d(TAG, "onNext: " + response.getReturnCode() + " " + response.getReturnMsg());
                        // With a null listener the response is only logged and otherwise dropped.
                        // Every server answer goes to onResult, whose listener tells the group
                        // call's codes (NO_CHANNEL, NO_ACCOUNT_BALANCE, TOO_MANY_INVITEE) apart.
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LTCallLog.d(TAG, "onError: " + e.getMessage());
                        if (listener != null) {
                            // Failures that produce no response land here instead of onNext. They
                            // become an EXCEPTION error carrying only the throwable's message,
                            // with no server code.
                            LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.EXCEPTION, e.getMessage());
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * OK goes to onResult and any other code to onError, with no defaults applied to the request.
     */
    public void uploadCallQuality(CallQualityRequest callQualityRequest, LTCallbackResultListener<APIResponse> listener) {
        LTCallLog.d(TAG, "uploadCallQuality: " + callQualityRequest.toString());
        LTHttpClientHelper.getInstance().createService(CallWebService.class)
                .uploadCallQuality(callQualityRequest)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<APIResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(APIResponse response) {
                        LTCallLog.d(TAG, "onNext: " + response.getReturnCode() + " " + response.getReturnMsg());
                        if (listener != null) {
                            // Unlike createGroupCall, the code is checked here. For example, a
                            // reply with returnCode 716 reaches onError as RESPONSE_ERROR with 716
                            // and the server message, while a reply with 0 reaches onResult.
                            if (response.getReturnCode() == OK) {
                                listener.onResult(response);
                            } else {
                                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, response.getReturnCode(), response.getReturnMsg());
                                listener.onError(errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LTCallLog.d(TAG, "onError: " + e.getMessage());
                        if (listener != null) {
                            LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.EXCEPTION, e.getMessage());
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the chain without subscribing and without a scheduler, so nothing is set to run
     * until the caller subscribes and picks where it runs. The userID from the request is captured
     * and handed to MessageUtil for every CDR message in the reply.
     */
    public Observable<LTUserCDRResponse> requestCDR(CDRRequest cdrRequest) {
        LTCallLog.d(TAG, "requestCDR: " + cdrRequest.toString());
        return LTHttpClientHelper.getInstance().createService(CallWebService.class).requestCDR(cdrRequest)
                .flatMap(new Function<CDRResponse, ObservableSource<LTUserCDRResponse>>() {
                    @Override
                    public ObservableSource<LTUserCDRResponse> apply(CDRResponse cdrResponse) throws Exception {
                        // flatMap is used rather than map so that the handler can end the stream
                        // with onError on a non-OK code instead of emitting a value.
                        return handleCDRResponse(cdrRequest.getUserID(), cdrResponse);
                    }
                });
    }

    /**
     * On OK the raw LTResponse passes through to the subscriber unchanged; any other code fails
     * the stream with a RESPONSE_ERROR holding the server's code and message.
     */
    public Observable<LTResponse> blockCall(BlockCallRequest blockCallRequest) {
        LTCallLog.d(TAG, "blockCall: " + blockCallRequest.toString());
        return LTHttpClientHelper.getInstance().createService(CallWebService.class).blockCall(blockCallRequest)
                .flatMap(new Function<LTResponse, ObservableSource<LTResponse>>() {
                    @Override
                    public ObservableSource<LTResponse> apply(LTResponse blockResponse) throws Exception {
                        return handleResponse(blockResponse);
                    }
                });
    }

    /**
     * Posts to the delete-permission endpoint with the same request type and the same OK check as
     * blockCall.
     */
    public Observable<LTResponse> unBlockCall(BlockCallRequest blockCallRequest) {
        LTCallLog.d(TAG, "unBlockCall: " + blockCallRequest.toString());
        return LTHttpClientHelper.getInstance().createService(CallWebService.class).unBlockCall(blockCallRequest)
                .flatMap(new Function<LTResponse, ObservableSource<LTResponse>>() {
                    @Override
                    public ObservableSource<LTResponse> apply(LTResponse unBlockResponse) throws Exception {
                        return handleResponse(unBlockResponse);
                    }
                });
    }

    /**
     * Shares the BlockCallRequest type with blockCall and unBlockCall, but yields the list of
     * blocked user IDs as an LTBlockListResponse.
     */
    public Observable<LTBlockListResponse> getBlockList(BlockCallRequest blockCallRequest) {
        LTCallLog.d(TAG, "blockCall: " + blockCallRequest.toString());
        return LTHttpClientHelper.getInstance().createService(CallWebService.class).getBlockList(blockCallRequest)
                .flatMap(new Function<BlockListResponse, ObservableSource<LTBlockListResponse>>() {
                    @Override
                    public ObservableSource<LTBlockListResponse> apply(BlockListResponse blockListResponse) throws Exception {
                        return handleBlockListResponse(blockListResponse);
                    }
                });
    }

    /**
     * Wraps an already received response in a one-shot Observable. On OK it emits one parsed value
     * and then completes. Any other code emits an LTErrorInfo as the error, which shows
     * LTErrorInfo is a Throwable. Subscribers must therefore look at the error type to tell a
     * server rejection from a transport failure.
     */
    private Observable<LTUserCDRResponse> handleCDRResponse(String userID, CDRResponse cdrResponse) {
        return Observable.create(emitter -> {
                    if (cdrResponse == null) {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                        emitter.onError(errorInfo);
                    } else if (cdrResponse.getReturnCode() == OK) {
                        emitter.onNext(parseCDRResponse(userID, cdrResponse));
                        emitter.onComplete();
                    } else {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, cdrResponse.getReturnCode(), cdrResponse.getReturnMsg());
                        emitter.onError(errorInfo);
                    }
                }
        );
    }

    /**
     * On OK it emits the very response object the service returned, not a copy, so subscribers get
     * that same instance.
     */
    private Observable<LTResponse> handleResponse(LTResponse response) {
        return Observable.create(emitter -> {
                    if (response == null) {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                        emitter.onError(errorInfo);
                    } else if (response.getReturnCode() == OK) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    } else {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, response.getReturnCode(), response.getReturnMsg());
                        emitter.onError(errorInfo);
                    }
                }
        );
    }

    /**
     * Same three-way outcome as handleResponse, but a successful reply is first converted by
     * parseBlockListResponse.
     */
    private Observable<LTBlockListResponse> handleBlockListResponse(BlockListResponse blockListResponse) {
        return Observable.create(emitter -> {
                    LTCallLog.d(TAG, "handleBlockListResponse: " + blockListResponse.getReturnCode() + " " + blockListResponse.getReturnMsg());
                    if (blockListResponse == null) {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                        emitter.onError(errorInfo);
                    } else if (blockListResponse.getReturnCode() == OK) {
                        emitter.onNext(parseBlockListResponse(blockListResponse));
                        emitter.onComplete();
                    } else {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, blockListResponse.getReturnCode(), blockListResponse.getReturnMsg());
                        emitter.onError(errorInfo);
                    }
                }
        );
    }

    /**
     * Copies only the return code and the user IDs; the server message is not carried over. A null
     * ID list becomes an empty list. For example, a reply whose userIDs is null yields an empty
     * list, while one with ["u1", "u2"] yields a new list ["u1", "u2"] in the same order.
     */
    private LTBlockListResponse parseBlockListResponse(BlockListResponse blockListResponse) {
        LTBlockListResponse ltBlockListResponse = new LTBlockListResponse();
        ltBlockListResponse.setReturnCode(blockListResponse.getReturnCode());
        ArrayList<String> blockList = new ArrayList<>();
        if (blockListResponse.getResult().getUserIDs() != null) {
            for (String userID : blockListResponse.getResult().getUserIDs()) {
                blockList.add(userID);
                LTCallLog.d(TAG, "blocked userID: " + userID);
            }
        }
        ltBlockListResponse.setUserIDs(blockList);
        return ltBlockListResponse;
    }

    /**
     * Copies returnCode, count and markTS exactly as the server sent them. Count is the server's
     * figure, not recomputed from the number of messages converted below. The messages are
     * converted one by one in the order received.
     */
    private LTUserCDRResponse parseCDRResponse(String userID, CDRResponse cdrResponse) {
        LTUserCDRResponse ltUserCDRResponse = new LTUserCDRResponse();
        ltUserCDRResponse.setReturnCode(cdrResponse.getReturnCode());
        ltUserCDRResponse.setCount(cdrResponse.getCount());
        ltUserCDRResponse.setMarkTS(cdrResponse.getMarkTS());
        ArrayList<LTCallCDRNotificationMessage> cdrMessages = new ArrayList<>();
        LTCallLog.d(TAG, "requestCDR count: " + cdrResponse.getCount());
        for (CDRMessage cdrMessage : cdrResponse.getMessages()) {
            LTCallCDRNotificationMessage ltCallCDRNotificationMessage = MessageUtil.parseIMtoLTCallCDRNotificationMessage(userID, cdrMessage);
            cdrMessages.add(ltCallCDRNotificationMessage);
            LTCallLog.d(TAG, "cdrMessage: " + ltCallCDRNotificationMessage.toString());
        }
        ltUserCDRResponse.setCdrMessages(cdrMessages);
        return ltUserCDRResponse;
    }

    /**
     * Uses the same listener pattern as uploadCallQuality: only a 0 code reaches onResult with the
     * full SipPasswordResponse. The logs record the user ID and the return code, but not the
     * returned password.
     */
    public void requestSipPassword(LTRequest request, LTCallbackResultListener<SipPasswordResponse> listener) {
        LTCallLog.d(TAG, "requestSipPassword: " + request.getUserID());
        LTHttpClientHelper.getInstance().createService(CallWebService.class)
                .requestSipPassword(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<SipPasswordResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SipPasswordResponse response) {
                        LTCallLog.d(TAG, "requestSipPassword onNext: " + response.getReturnCode());
                        if (listener != null) {
                            if (response.getReturnCode() == OK) {
                                listener.onResult(response);
                            } else {
                                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, response.getReturnCode(), response.getReturnMsg());
                                listener.onError(errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LTCallLog.d(TAG, "requestSipPassword onError: " + e.getMessage());
                        if (listener != null) {
                            LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.EXCEPTION, e.getMessage());
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
