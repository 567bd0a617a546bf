/*
 * Capability flags written to JSON as plain integers through @JsonValue, with NONE as zero.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonValue;

public enum LTCapability {
    CAPABILITY_NONE(0b00000000),
    CAPABILITY_MESSAGE_ATTRIBUTE(0b00000001);

    private final int value;

    LTCapability(int value) {
        this.value = value;
    }

    @JsonValue
    public int getValue() {
        return value;
    }
}
