/*
 * Response carrying the "capability" JSON field; formatData returns the object unchanged, and both
 * setObject overloads ignore their arguments, so they never fill capabilityInfo.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.im.LTIMResponse;

public class LTCapabilityResponse extends LTIMResponse {
    @JsonProperty("capability")
    LTCapabilityInfo capabilityInfo;

    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) this;
    }

    @Override
    public <T> void setObject(T ltObject) {

    }

    @Override
    public <T> void setObject(String tag, T ltObject) {

    }

    public LTCapabilityInfo getCapabilityInfo() {
        return capabilityInfo;
    }
}
