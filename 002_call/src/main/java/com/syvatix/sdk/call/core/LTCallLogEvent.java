package com.syvatix.sdk.call.core;

/**
 * @hide
 */
public enum LTCallLogEvent {
    //Received a websocket message
    EVENT_RECEIVE_XMPP("EVENT_RECEIVE_XMPP"),
    //Received GCM message
    EVENT_RECEIVE_GCM("EVENT_RECEIVE_GCM"),
    //Enter to 1 on 1 page and make a call, but this is only for local use.
    EVENT_START_CALL_WITH_USER("EVENT_START_CALL_WITH_USER"),
    //Receive outgoing call, call register API is success
    EVENT_START_OUTGOING_CALL("EVENT_START_OUTGOING_CALL"),
    //Receive incoming call, call register API is success
    EVENT_START_INCOMING_CALL("EVENT_START_INCOMING_CALL"),
    //Receive group call, call register API is success
    EVENT_START_GROUP_CALL("EVENT_START_GROUP_CALL"),
    //Call disconnect
    EVENT_HANGUP("EVENT_HANGUP"),
    //Caller cancel the call when discovered that callee not answer, this is used to calculate call miss.
    EVENT_MISS("EVENT_MISS"),
    //sip error : 603
    EVENT_CALLEE_DECLINE("EVENT_CALLEE_DECLINE"),
    //sip error : 486
    EVENT_CALLEE_BUSY("EVENT_CALLEE_BUSY"),
    //Received this event means the other party has answered the incoming call
    EVENT_ANSWER("EVENT_ANSWER"),
    //Received this event means callee answer at another device
    EVENT_ANSWER_ELSEWHERE("EVENT_ANSWER_ELSEWHERE"),
    //Received this event means callee decline at another device
    EVENT_DECLINE_ELSEWHERE("EVENT_DECLINE_ELSEWHERE"),
    //The callee accept the call
    EVENT_USER_ACCEPT("EVENT_USER_ACCEPT"),
    //The callee decline the call
    EVENT_USER_DECLINE("EVENT_USER_DECLINE"),
    //There was an incoming call, but the user is busy
    EVENT_USER_BUSY("EVENT_USER_BUSY"),
    //When the call is ringing or the call has established and user hanhup the call
    EVENT_USER_HANGUP("EVENT_USER_HANGUP"),
    //The call is not be existed.
    EVENT_CALL_NOT_EXISTED("EVENT_CALL_NOT_EXISTED"),
    //Wifi connect
    EVENT_WIFI_CONNECT("EVENT_WIFI_CONNECT"),
    //Mobile connect
    EVENT_MOBILE_CONNECT("EVENT_MOBILE_CONNECT"),
    //Unknown connect
    EVENT_UNKNOWN_CONNECT("EVENT_UNKNOWN_CONNECT"),
    //No internet connection
    EVENT_NO_NETWORK("EVENT_NO_NETWORK"),

    //No Record Permission
    WARN_NO_RECORD_PERMISSION("WARN_NO_RECORD_PERMISSION"),
    //WebSocket server let you login fail
    WARN_REGISTER_FORBIDDEN("WARN_REGISTER_FORBIDDEN"),
    //Warn network disconnect when socket error popup
    WARN_NETWORK_DISCONNECT("WARN_NETWORK_DISCONNECT"),
    //Warn can not register because network unreachable when socket error popup
    WARN_REGISTER_NETWORK_UNREACHABLE("WARN_REGISTER_NETWORK_UNREACHABLE"),

    //Warn can not do this
    WARN_OPERATION_NOT_AVAILABLE("WARN_OPERATION_NOT_AVAILABLE"),
    //1 on 1 call warn message when callee call_account at caller device
    WARN_CALLEE_AT_CALLER_DEVICE("WARN_CALLEE_AT_CALLER_DEVICE"),
    //GROUP call warn message when filter member call_account at admin device
    WARN_GROUPCALL_MEMBER_AT_ADMIN_DEVICE("WARN_GROUPCALL_MEMBER_AT_ADMIN_DEVICE"),

    //Set call config option fail
    ERROR_OPTION("ERROR_OPTION"),
    //Register fail when start call
    ERROR_REGISTER_FAIL("ERROR_REGISTER_FAIL"),
    //Sip connection occur unknown error
    ERROR_CONNECTION("ERROR_CONNECTION"),
    //There is no packet received after effective register success
    ERROR_NO_CALL_PACKET("ERROR_NO_CALL_PACKET"),
    //reserve. check package name for security
    ERROR_NO_SDK_PERMISSION("ERROR_NO_SDK_PERMISSION"),
    //reserve. valid user to service between websocket and ltlib
    ERROR_NO_VALID_USER("ERROR_NO_VALID_USER"),

    //Call state change to <STATE_INIT>
    STATE_INIT("STATE_INIT"),
    //Call state change to <STATE_REGISTERED>
    STATE_REGISTERED("STATE_REGISTERED"),
    //Call state change to <STATE_CONNECTED>
    STATE_CONNECTED("STATE_CONNECTED"),
    //Call state change to <STATE_TERMINATED>
    STATE_TERMINATED("STATE_TERMINATED"),

    //SDK user agent
    DATA_USER_AGENT("DATA_USER_AGENT"),
    //userID
    DATA_MAIN_ACCOUNT("DATA_MAIN_ACCOUNT"),
    /**
     * Has no comment of its own; it is sent through the same event path as the others, with the
     * constant name as its text.
     */
    QA_RTP_EVERY_ONE_SECOND("QA_RTP_EVERY_ONE_SECOND");

    /**
     * Stored text equals the constant name, so toString() matches name() and log parsers can match
     * on either one.
     */
    private final String text;

    LTCallLogEvent(String userStatus) {
        text = userStatus;
    }

    @Override
    public String toString() {
        return text;
    }
}
