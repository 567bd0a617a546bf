/*
 * Holds one call-record notification, and Lombok generates its getters, setters, equals, hashCode
 * and toString. The type field decides whether the payload counts as a call record.
 */
package com.syvatix.sdk.call.message;

import com.syvatix.sdk.http.response.LTBaseMessageResponse;

@lombok.Data
public class LTCallCDRNotificationMessage extends LTBaseMessageResponse {
    public static final int SIP_IM_CDR = 2003;
    private int type;
    private String receiver;
    @Deprecated
    private String sender;
    private String senderID;
    private long sendTime;
    private String msgID;
    private LTCallUserInfo callerInfo;
    private LTCallUserInfo calleeInfo;
    private LTCallUserInfo forwarderInfo;
    private String caller;
    private String callee;
    private String forwarder;
    private String callID;
    private long callStartTime;
    private long callEndTime;
    private String isrCode;
    private double billingSecond;
    private double usedCredit;
    private String mode;

    /**
     * Returns true only when type equals SIP_IM_CDR (2003). An int field starts at 0, so an
     * instance whose type was never set reports false.
     */
    public boolean isCDRMessage() {
        if (this.type == SIP_IM_CDR) {
            return true;
        }
        return false;
    }

}
