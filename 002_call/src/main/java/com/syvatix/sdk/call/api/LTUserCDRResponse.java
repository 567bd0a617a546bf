/*
 * CDR query result filled by parseCDRResponse, with the messages already converted into
 * LTCallCDRNotificationMessage objects.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.call.message.LTCallCDRNotificationMessage;

import java.util.ArrayList;

import lombok.Data;

@Data
public class LTUserCDRResponse{
    private int returnCode;
    private long markTS;
    private int count;
    private ArrayList<LTCallCDRNotificationMessage> cdrMessages;
}
