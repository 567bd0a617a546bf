package com.syvatix.sdk.call;

/**
 * Represents account state.
 */
public enum LTCallAccountState {
    /**
     * Account not registered.
     */
    NON_REGISTERED("NON_REGISTERED"),
    /**
     * Account registration in progress.
     */
    REGISTERING("REGISTERING"),
    /**
     * Account registered.
     */
    REGISTERED("REGISTERED"),
    /**
     * In progress of unregistering.
     */
    UNREGISTERING("UNREGISTERING");

    private final String text;

    /**
     * Keeps the state name so toString returns exactly the constant's name.
     */
    LTCallAccountState(final String stateName) {
        text = stateName;
    }

    @Override
    public String toString() {
        return text;
    }

}
