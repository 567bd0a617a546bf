/*
 * Lombok data holder for one CDR message, with its send time kept as a long.
 */
package com.syvatix.sdk.call.api;

import lombok.Data;

@Data
public class CDRMessage {
    private int msgType;
    private String transID;
    private String senderID;
    private String msgContent;
    private long sendTime;
    private String msgID;
}
