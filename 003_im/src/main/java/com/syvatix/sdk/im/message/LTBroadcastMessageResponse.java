/*
 * Holds broadcast_messages as nested lists of BroadcastMessageData, plus a returnCode. Both
 * setObject overloads ignore their input, so only the setters fill it.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTIMResponse;

import java.util.List;

public class LTBroadcastMessageResponse extends LTIMResponse {
    List<List<BroadcastMessageData>> broadcast_messages;
    int returnCode;

    @Override
    public <T> void setObject(String key, T value) {
    }

    @Override
    public <T> void setObject(T value) {
    }

    public List<List<BroadcastMessageData>> getBroadcast_messages() {
        return broadcast_messages;
    }

    public void setBroadcast_messages(List<List<BroadcastMessageData>> broadcast_messages) {
        this.broadcast_messages = broadcast_messages;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * There is no conversion step: the same instance comes back, cast to whatever T the caller
     * expects.
     */
    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) this;
    }
}
