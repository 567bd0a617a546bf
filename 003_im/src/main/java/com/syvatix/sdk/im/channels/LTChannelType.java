/*
 * Maps channel kinds to the string codes Jackson reads and writes: getValue gives the code on
 * output, and create turns a code back into a constant.
 */
package com.syvatix.sdk.im.channels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of a channel. It travels as a string (vote pushes read it with create(String)); the codes
 * are this SDK's own and the server must use the same ones.
 */
public enum LTChannelType {
    SINGLE("single"),
    GROUP("group"),
    ENTERPRISE("enterprise"),
    FAN_SINGLE("fan_single"),
    SYSTEM_TO_USER("system_to_user"),
    SELF("self"),
    TIME_TO_SEND("time_to_send");

    private final String value;

    LTChannelType(String value) {
        this.value = value;
    }

    /**
     * Unknown or null codes map to null.
     */
    @JsonCreator
    public static LTChannelType create(String value) {
        // This is a linear scan that needs an exact, case-sensitive match, so "group" gives GROUP
        // but "Group" gives null.
        for (LTChannelType v : LTChannelType.values()) {
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }

    @JsonValue
    public String getValue() {
        return this.value;
    }
}
