/*
 * Plain holder with package-private fields and no accessors, so only code in this package reads
 * them.
 */
package com.syvatix.sdk.call.message;

public class CallMessage {
    String mode;
    String sipserver;

    @Deprecated
    String caller;
    @Deprecated
    String callee;

    String groupcallID;
    String appChID;

    LTCallUserInfo.LTCallerInfo callerInfo;
    LTCallUserInfo.LTCalleeInfo calleeInfo;
}
