/*
 * Each role is a distinct single-bit int, and Jackson reads and writes roles as that int through
 * create and getValue.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * enum that indicates a user's channel role
 */
public enum LTChannelRole {
    NONE(0),
    OUTCAST(1),
    INVITED(1 << 1),
    PARTICIPANT(1 << 2),
    MODERATOR(1 << 3),
    ADMIN(1 << 4);

    private final int value;

    LTChannelRole(int value) {
        this.value = value;
    }

    @JsonCreator
    static public LTChannelRole create(int value) {
        // Zero and negative inputs map to NONE without scanning.
        if (value <= 0) {
            return NONE;
        }

        for (LTChannelRole v : LTChannelRole.values()) {
            if (value == v.getValue()) {
                return v;
            }
        }

        // Only exact single values match, so a combined mask such as 6 (INVITED and PARTICIPANT)
        // also falls through to NONE.
        return NONE;
    }

    @JsonValue
    public int getValue() {
        return this.value;
    }
}
