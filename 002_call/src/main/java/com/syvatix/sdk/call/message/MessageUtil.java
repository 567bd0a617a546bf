/*
 * Turns JSON call-notification strings into incoming-call and CDR (call record) message objects
 * and hands them to the call center manager. handleCallNotificationMessage is the entry point: it
 * reads the payload into a map, chooses a parser from the numeric type, and then routes the
 * result. A CDR result is passed to notifyCDRMessage. An incoming-call result is first checked for
 * age, then either joined to a pending group call held in the shared static activeCallAccounts
 * registry or passed to notifyCallMessage. Every parser returns a non-null message object even
 * when parsing fails partway, so callers must not treat a non-null result as fully populated.
 */
package com.syvatix.sdk.call.message;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Strings;
import com.google.gson.JsonParseException;
import com.syvatix.sdk.call.LTCallAccountManager;
import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallOptions;
import com.syvatix.sdk.call.LTCallType;
import com.syvatix.sdk.call.api.CDRMessage;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.PhoneNumberUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stateless holder of static parsing and dispatch helpers; the only field is the log tag.
 */
public class MessageUtil {

    /**
     * Log tag for every LTCallLog line written here; it is the simple class name.
     */
    private static final String TAG = MessageUtil.class.getSimpleName();

    /**
     * The userID is the receiving account: it is stamped as the receiver of the parsed message and
     * used as the key into activeCallAccounts. The message must be a JSON object; anything that
     * fails to parse is logged and then dropped.
     */
    public static void handleCallNotificationMessage(LTCallCenterManager ltCallCenterManager, String userID, String message) {
        LTCallNotificationMessage ltCallNotificationMessage = null;
        LTCallCDRNotificationMessage ltCallCDRNotificationMessage = null;
        LTCallLog.d(TAG, "handleCallNotificationMessage : " + message);
        try {
            Map<String, Object> data = DataObjectMapper.getInstance().readValue(message, Map.class);
            // Push payloads carry the type under "type" and IM payloads under "msgType"; "type"
            // wins when both are present, and 0 remains when neither is.
            int type = 0;
            if (data.get("type") != null) {
                type = (Integer) data.get("type");
            } else if (data.get("msgType") != null) {
                type = (Integer) data.get("msgType");
            }
            switch (type) {
                case LTCallNotificationMessage.SIP_FCM_INVITE:
                    ltCallNotificationMessage = MessageUtil.parseFCMtoLTNotificationMessage(userID, data);
                    break;
                case LTCallNotificationMessage.SIP_IM_INVITE:
                    ltCallNotificationMessage = MessageUtil.parseIMtoLTNotificationMessage(userID, data);
                    break;
                case LTCallCDRNotificationMessage.SIP_IM_CDR:
                    ltCallCDRNotificationMessage = MessageUtil.parseIMtoLTCallCDRNotificationMessage(userID, data);
                    break;
                // Unrecognised types return at once, so nothing is logged past this point and no
                // listener is notified.
                default:
                    return;
            }
        } catch (JsonParseException e) {
            LTCallLog.d(TAG, "JsonParseException: " + e.toString());
        } catch (JsonMappingException e) {
            LTCallLog.d(TAG, "JsonMappingException: " + e.toString());
        } catch (IOException e) {
            LTCallLog.d(TAG, "IOException: " + e.toString());
        }

        // Only the SIP_IM_CDR branch fills this variable, and only messages that report themselves
        // as CDR are forwarded. That branch always leaves the notification variable null, so the
        // next check then returns.
        if (ltCallCDRNotificationMessage != null && ltCallCDRNotificationMessage.isCDRMessage()) {
            LTCallLog.d(TAG, "CDRNotificationMessage: " + ltCallCDRNotificationMessage.toString());
            ltCallCenterManager.notifyCDRMessage(ltCallCDRNotificationMessage);
        }

        if (ltCallNotificationMessage == null) {
            LTCallLog.d(TAG, "ltCallNotificationMessage == null");
            return;
        }

        // Messages that are not incoming-call messages are dropped without a log line.
        if (ltCallNotificationMessage.isIncomingCallMessage()) {
            Long sendTime = ltCallNotificationMessage.getSendTime();
            // The local clock is shifted by the stored difference in seconds to estimate server
            // time. For example, with now = 1,000,000 ms and diffTime = 5, correctTime =
            // 1,005,000. A sendTime of 940,000 gives 940,000 + 60,000 = 1,000,000, which is below
            // 1,005,000, so the invite is ignored as older than one minute.
            long correctTime = System.currentTimeMillis() + (LTSetting.getInstance().getDiffTime() * 1000L);
            LTCallLog.d(TAG, "correctTime " + correctTime + " (sendTime + 60000) " + (sendTime == null ? null : sendTime + 60000L) + " getDiffTime*1000: " + LTSetting.getInstance().getDiffTime() * 1000L);
            if (correctTime != -1) {
                // A missing sendTime skips the age check, so the invite is accepted.
                if (sendTime != null && (sendTime + 60000L) < correctTime) {
                    LTCallLog.d(TAG, "ignore incoming call notification which caller is ourself or time is out of 1m");
                    return;
                }
            }

            LTCallOptions callOptions = ltCallNotificationMessage.getCallOptions();

            // This handles an incoming invite that answers a group call this account started. The
            // pending LTCall is found in the account's initGroupCalls map by group call ID.
            if (callOptions.getCallType() == LTCallType.INCOMINGCALL && callOptions.getGroupCallID() != null) {
                LTCallAccountManager accountManager = LTCallCenterManager.activeCallAccounts.get(userID);
                if (accountManager != null) {
                    // Removing the entry, rather than reading it, ensures that a repeated invite
                    // for the same group ID finds nothing and falls through to the normal notify
                    // path.
                    LTCall callManager = accountManager.getInitGroupCalls().remove(callOptions.getGroupCallID());
                    if (callManager != null) {
                        // The pending call takes on the server-assigned call ID, domain and
                        // options before it is registered and started.
                        callManager.getLtCallInfo().setCallID(callOptions.getCallID());
                        callManager.getLtCallInfo().setCallDomain(callOptions.getDomain());
                        callManager.getLtCallInfo().setCallOptions(callOptions);
                        // getCallID is read after setCallID above, so the call is filed in
                        // activeCalls under the new ID. The same ID then goes into the
                        // processed-call cache.
                        accountManager.getActiveCalls().put(callManager.getCallID(), callManager);
                        callManager.startCall();
                        ltCallCenterManager.getProcessedCallCache().add(callManager.getCallID());
                        LTCallLog.d(TAG, "connect group GroupCallID : " + callOptions.getGroupCallID() + " to callID "
                                + callOptions.getCallID());
                        // A joined group call returns here, so notifyCallMessage is not called for
                        // it.
                        return;
                    }
                }
            }

            LTCallLog.d(TAG, "NotificationMessage: " + ltCallNotificationMessage.toString());

            ltCallCenterManager.notifyCallMessage(ltCallNotificationMessage);

        }
    }

    /**
     * Builds an incoming-call message from a push payload. It reads "transID", "type" and
     * "sendTime" from the top level and a nested JSON string from "content". The setters run
     * before customMessage is parsed, so a bad customMessage leaves a message that has its
     * identifiers but no call options.
     */
    private static LTCallNotificationMessage parseFCMtoLTNotificationMessage(String userID, Map<String, Object> data) {
        LTCallNotificationMessage ltCallNotificationMessage = new LTCallNotificationMessage();

        try {
            String transID = (String) data.get("transID");
            String content = (String) data.get("content");
            // The content value is itself a JSON string, so it is decoded a second time into a
            // CallContentMessage.
            CallContentMessage contentData = DataObjectMapper.getInstance().readValue(content, CallContentMessage.class);

            ltCallNotificationMessage.setType((Integer) data.get("type"));
            ltCallNotificationMessage.setTransID(transID);
            ltCallNotificationMessage.setCalleeInfo(contentData.getCalleeInfo());
            ltCallNotificationMessage.setCallerInfo(contentData.getCallerInfo());
            ltCallNotificationMessage.setReceiver(userID);
            ltCallNotificationMessage.setSendTime((Long) data.get("sendTime"));

            Map<String, Object> extInfo;

            // An absent or empty customMessage yields an empty mutable map, so extInfo is never
            // null. Otherwise customMessage is decoded as a JSON object.
            if (Strings.isNullOrEmpty(contentData.getCustomMessage())) {
                extInfo = new ConcurrentHashMap<>();
            } else {
                extInfo = DataObjectMapper.getInstance().readValue(contentData.getCustomMessage(), Map.class);
            }

            // The transaction ID doubles as the call ID. User ID, phone number and semiUID
            // describe the caller, and the SIP server from the content becomes the call domain.
            LTCallOptions ltCallOptions = new LTCallOptions.CallOptionsBuilder()
                    .setCallType(LTCallType.INCOMINGCALL)
                    .setCallID(transID)
                    .setUserID(contentData.getCallerInfo().getUserID())
                    .setPhoneNumber(contentData.getCallerInfo().getPhoneNo())
                    .setSemiUID(contentData.getCallerInfo().getSemiUID())
                    .setGroupCallID(contentData.getGroupcallID())
                    .setDomain(contentData.getSipserver())
                    .setExtInfo(extInfo)
                    .build();
            ltCallNotificationMessage.setCallOptions(ltCallOptions);

        } catch (JsonParseException e) {
            LTCallLog.d(TAG, "JsonParseException: " + e.toString());
        } catch (JsonMappingException e) {
            LTCallLog.d(TAG, "JsonMappingException: " + e.toString());
        } catch (IOException e) {
            LTCallLog.d(TAG, "IOException: " + e.toString());
        }

        return ltCallNotificationMessage;
    }

    /**
     * Builds the same incoming-call message from an IM payload, which uses "msgType" and
     * "msgContent" in place of "type" and "content". Here extInfo is decoded before any setter
     * runs, so a failure in either JSON decode returns a message with no fields set.
     */
    private static LTCallNotificationMessage parseIMtoLTNotificationMessage(String userID, Map<String, Object> data) {
        LTCallNotificationMessage ltCallNotificationMessage = new LTCallNotificationMessage();

        try {
            String transID = (String) data.get("transID");
            String content = (String) data.get("msgContent");
            CallContentMessage contentData = DataObjectMapper.getInstance().readValue(content, CallContentMessage.class);

            Map<String, Object> extInfo;

            // The extInfo rule matches the push parser: an empty or null customMessage gives an
            // empty map.
            if (Strings.isNullOrEmpty(contentData.getCustomMessage())) {
                extInfo = new ConcurrentHashMap<>();
            } else {
                extInfo = DataObjectMapper.getInstance().readValue(contentData.getCustomMessage(), Map.class);
            }

            ltCallNotificationMessage.setType((Integer) data.get("msgType"));
            ltCallNotificationMessage.setTransID(transID);
            ltCallNotificationMessage.setCallerInfo(contentData.getCallerInfo());
            ltCallNotificationMessage.setCalleeInfo(contentData.getCalleeInfo());
            ltCallNotificationMessage.setReceiver(userID);
            ltCallNotificationMessage.setSendTime((Long) data.get("sendTime"));

            LTCallOptions ltCallOptions = new LTCallOptions.CallOptionsBuilder()
                    .setCallType(LTCallType.INCOMINGCALL)
                    .setCallID(transID)
                    .setUserID(contentData.getCallerInfo().getUserID())
                    .setPhoneNumber(contentData.getCallerInfo().getPhoneNo())
                    .setSemiUID(contentData.getCallerInfo().getSemiUID())
                    .setGroupCallID(contentData.getGroupcallID())
                    .setDomain(contentData.getSipserver())
                    .setExtInfo(extInfo)
                    .build();
            ltCallNotificationMessage.setCallOptions(ltCallOptions);
        } catch (JsonParseException e) {
            LTCallLog.d(TAG, "JsonParseException: " + e.toString());
        } catch (JsonMappingException e) {
            LTCallLog.d(TAG, "JsonMappingException: " + e.toString());
        } catch (IOException e) {
            LTCallLog.d(TAG, "IOException: " + e.toString());
        }

        return ltCallNotificationMessage;
    }

    /**
     * Builds a CDR message from an IM payload map. Top-level fields supply the type, transaction
     * ID, message ID, sender and send time; the decoded "msgContent" supplies the call details. On
     * a parse failure the partly filled object is still returned.
     */
    private static LTCallCDRNotificationMessage parseIMtoLTCallCDRNotificationMessage(String userID, Map<String, Object> data) {
        LTCallCDRNotificationMessage ltCallCDRNotificationMessage = new LTCallCDRNotificationMessage();

        try {
            String transID = (String) data.get("transID");
            String msgID = (String) data.get("msgID");
            String content = (String) data.get("msgContent");
            CDRContentMessage contentData = DataObjectMapper.getInstance().readValue(content, CDRContentMessage.class);

            ltCallCDRNotificationMessage.setType((Integer) data.get("msgType"));
            ltCallCDRNotificationMessage.setReceiver(userID);
            ltCallCDRNotificationMessage.setSender((String) data.get("senderID"));
            // The single "senderID" value fills both the sender and senderID fields.
            ltCallCDRNotificationMessage.setSenderID((String) data.get("senderID"));
            ltCallCDRNotificationMessage.setSendTime((Long) data.get("sendTime"));

            ltCallCDRNotificationMessage.setMsgID(msgID);
            ltCallCDRNotificationMessage.setCallerInfo(contentData.getCallerInfo());
            ltCallCDRNotificationMessage.setCalleeInfo(contentData.getCalleeInfo());
            ltCallCDRNotificationMessage.setForwarderInfo(contentData.getForwarderInfo());

            // Caller, callee and forwarder numbers are normalised with turn886FormatNumber only
            // when present. An empty or missing number leaves the field unset rather than set to
            // an empty string.
            if (!Strings.isNullOrEmpty(contentData.getCaller())) {
                String caller = PhoneNumberUtils.turn886FormatNumber(contentData.getCaller());
                ltCallCDRNotificationMessage.setCaller(caller);
            }

            if (!Strings.isNullOrEmpty(contentData.getCallee())) {
                String callee = PhoneNumberUtils.turn886FormatNumber(contentData.getCallee());
                ltCallCDRNotificationMessage.setCallee(callee);
            }

            if (!Strings.isNullOrEmpty(contentData.getForwarder())) {
                String forwarder = PhoneNumberUtils.turn886FormatNumber(contentData.getForwarder());
                ltCallCDRNotificationMessage.setForwarder(forwarder);
            }

            // Timing, billing and credit fields are copied from the decoded content exactly as
            // they arrive, with no conversion.
            ltCallCDRNotificationMessage.setCallID(contentData.getCallID());
            ltCallCDRNotificationMessage.setCallStartTime(contentData.getCallStartTime());
            ltCallCDRNotificationMessage.setCallEndTime(contentData.getCallEndTime());
            ltCallCDRNotificationMessage.setIsrCode(contentData.getIsrCode());
            ltCallCDRNotificationMessage.setBillingSecond(contentData.getBillingSecond());
            ltCallCDRNotificationMessage.setUsedCredit(contentData.getUsedCredit());
            ltCallCDRNotificationMessage.setMode(contentData.getMode());
            ltCallCDRNotificationMessage.setTransID(transID);
        } catch (JsonParseException e) {
            LTCallLog.d(TAG, "JsonParseException: " + e.toString());
        } catch (JsonMappingException e) {
            LTCallLog.d(TAG, "JsonMappingException: " + e.toString());
        } catch (IOException e) {
            LTCallLog.d(TAG, "IOException: " + e.toString());
        }

        return ltCallCDRNotificationMessage;
    }

    /**
     * Public overload that builds a CDR message from an already-typed CDRMessage rather than a raw
     * map. Its field mapping matches the private overload, including the double use of the sender
     * ID and the conditional number normalisation.
     */
    public static LTCallCDRNotificationMessage parseIMtoLTCallCDRNotificationMessage(String userID, CDRMessage data) {
        LTCallCDRNotificationMessage ltCallCDRNotificationMessage = new LTCallCDRNotificationMessage();

        try {
            // Only msgContent needs JSON decoding here; the other top-level values come from
            // CDRMessage getters.
            String content = data.getMsgContent();
            CDRContentMessage contentData = DataObjectMapper.getInstance().readValue(content, CDRContentMessage.class);

            ltCallCDRNotificationMessage.setType(data.getMsgType());
            ltCallCDRNotificationMessage.setReceiver(userID);
            ltCallCDRNotificationMessage.setSender(data.getSenderID());
            ltCallCDRNotificationMessage.setSenderID(data.getSenderID());
            ltCallCDRNotificationMessage.setSendTime(data.getSendTime());

            ltCallCDRNotificationMessage.setMsgID(data.getMsgID());
            ltCallCDRNotificationMessage.setCallerInfo(contentData.getCallerInfo());
            ltCallCDRNotificationMessage.setCalleeInfo(contentData.getCalleeInfo());
            ltCallCDRNotificationMessage.setForwarderInfo(contentData.getForwarderInfo());

            if (!Strings.isNullOrEmpty(contentData.getCaller())) {
                String caller = PhoneNumberUtils.turn886FormatNumber(contentData.getCaller());
                ltCallCDRNotificationMessage.setCaller(caller);
            }

            if (!Strings.isNullOrEmpty(contentData.getCallee())) {
                String callee = PhoneNumberUtils.turn886FormatNumber(contentData.getCallee());
                ltCallCDRNotificationMessage.setCallee(callee);
            }

            if (!Strings.isNullOrEmpty(contentData.getForwarder())) {
                String forwarder = PhoneNumberUtils.turn886FormatNumber(contentData.getForwarder());
                ltCallCDRNotificationMessage.setForwarder(forwarder);
            }

            ltCallCDRNotificationMessage.setCallID(contentData.getCallID());
            ltCallCDRNotificationMessage.setCallStartTime(contentData.getCallStartTime());
            ltCallCDRNotificationMessage.setCallEndTime(contentData.getCallEndTime());
            ltCallCDRNotificationMessage.setIsrCode(contentData.getIsrCode());
            ltCallCDRNotificationMessage.setBillingSecond(contentData.getBillingSecond());
            ltCallCDRNotificationMessage.setUsedCredit(contentData.getUsedCredit());
            ltCallCDRNotificationMessage.setMode(contentData.getMode());
            ltCallCDRNotificationMessage.setTransID(data.getTransID());
        } catch (JsonParseException e) {
            // Failures here print a stack trace rather than writing to LTCallLog, and the partly
            // built message is still returned.
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ltCallCDRNotificationMessage;
    }
}
