/*
 * Maps join methods to their int codes for Jackson: getValue writes the number, and create reads
 * it back.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How a member comes into a channel, sent as "joinMethod". NONE (0) means "not given" and is left
 * off an invitation.
 */
public enum LTJoinMethod {
    NONE(0),
    INVITATION(1),
    LINK(2);

    private final int value;

    LTJoinMethod(int value) {
        this.value = value;
    }

    @JsonCreator
    public static LTJoinMethod create(int value) {
        for (LTJoinMethod v : LTJoinMethod.values()) {
            if (value == v.getValue()) {
                return v;
            }
        }
        // Any code without a constant, such as 5 or -1, falls back to NONE rather than null.
        return NONE;
    }

    @JsonValue
    public int getValue() {
        return this.value;
    }
}
