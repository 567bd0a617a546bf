/*
 * A mutable bean with a getter and setter per field and no validation or links between them.
 * returnCode starts at 0 and the description and message type start at null until set.
 */
package com.syvatix.sdk.im;

import com.syvatix.sdk.im.message.LTMessageType;

/**
 * Holds the return code, description and message type of an IM error.
 */
public class LTIMErrorResponse {
    private int returnCode;
    private String errorDescript;
    private LTMessageType msgType;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorDescript() {
        return errorDescript;
    }

    public void setErrorDescript(String errorDescript) {
        this.errorDescript = errorDescript;
    }

    public LTMessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(LTMessageType msgType) {
        this.msgType = msgType;
    }
}
