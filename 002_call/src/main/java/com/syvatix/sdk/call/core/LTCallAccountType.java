package com.syvatix.sdk.call.core;

/**
 * Describe what is the type of account used to register.
 *
 */
public enum LTCallAccountType {
    /**
     * Null.
     */
    NULL("NULL"),
    /**
     * Device ID.
     */
    DEVICEID("DEVICEID"),
    /**
     * User ID.
     */
    USERID("USERID"),
    /**
     * Semi user ID.
     */
    SEMIUID("SEMIUID"),
    /**
     * Phone number.
     */
    PHONENUMBER("PHONENUMBER");

    /**
     * Each constant's text equals its own name, so toString() gives the same value as name() and
     * can be relied on when the value is sent or stored.
     */
    private final String text;

    /**
     * Constructor
     * @param stateName state name
     */
    LTCallAccountType(String stateName) {
        text = stateName;
    }

    /**
     * What To String
     * @return State Code
     */
    @Override
    public String toString() {
        return text;
    }
}
