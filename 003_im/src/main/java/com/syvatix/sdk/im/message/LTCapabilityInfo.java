/*
 * Wraps an integer capability bit mask, which can be built from a bare number through create, and
 * tests capabilities against it.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.Getter;

@Getter
public class LTCapabilityInfo {
    int capability;

    public LTCapabilityInfo(int capability) {
        this.capability = capability;
    }

    @JsonCreator()
    public static LTCapabilityInfo create(int value) {
        return new LTCapabilityInfo(value);
    }

    public boolean supportCapability(LTCapability capability) {
        // True when any bit of the capability's value is set in the mask. For example, 6 & 4 = 4
        // gives true, and 6 & 1 = 0 gives false.
        return (this.capability & capability.getValue()) > 0;
    }

}
