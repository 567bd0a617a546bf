package com.syvatix.sdk.call.core;

/**
 * This class defines the LT Call State object.
 *
 */
public enum LTCallState {

    /**
     * The constants are declared in the order a call passes through them; no code here enforces
     * that order.
     */
    NULL("NULL"),
    IDLE("IDLE"),
    INIT("INIT"),
    REGISTERED("REGISTERED"),
    CONNECTED("CONNECTED"),
    TERMINATED("TERMINATED");

    /**
     * The text equals the constant name, so toString() gives the same value as name().
     */
    private final String text;

    LTCallState(String stateName) {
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
