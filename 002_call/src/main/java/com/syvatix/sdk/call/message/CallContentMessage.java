/*
 * Carries the parties, identifiers and routing server of a call as a Lombok @Data bean with a
 * hand-written toString.
 */
package com.syvatix.sdk.call.message;

import com.syvatix.sdk.message.DisplayNameMessage;

import lombok.Data;

@Data
public class CallContentMessage {

    private String callID;
    private LTCallUserInfo callerInfo;
    private LTCallUserInfo calleeInfo;
    private String brandID;
    private String command;
    private String sipserver;
    private String customMessage;

    private DisplayNameMessage nickname;
    private String groupcallID;

    /**
     * Replaces the Lombok-generated toString and leaves out brandID, customMessage and nickname,
     * so those fields never appear in its output.
     */
    @Override
    public String
    toString() {
        return "callID:" + this.callID + " callerInfo:" + this.callerInfo + " calleeInfo:" + this.calleeInfo + " command:" + this.command +
                " sipserver:" + this.sipserver + " groupcallID:" + this.groupcallID;
    }
}
