/*
 * Holds one call record (parties, start and end times, billing figures and per-party user info) as
 * a Lombok @Data bean.
 */
package com.syvatix.sdk.call.message;

import lombok.Data;

@Data
public class CDRContentMessage {

    private String command;
    private String caller;
    private String callee;
    private String forwarder;
    private String callID;
    private long callStartTime;
    private long callEndTime;
    private String accountCode;
    private String isrCode;
    /**
     * Billing seconds and used credit are doubles, so fractional amounts are kept.
     */
    private double billingSecond;
    private double usedCredit;
    private String brandID;
    private LTCallUserInfo calleeInfo;
    private LTCallUserInfo callerInfo;
    private LTCallUserInfo forwarderInfo;
    private String mode;
}
