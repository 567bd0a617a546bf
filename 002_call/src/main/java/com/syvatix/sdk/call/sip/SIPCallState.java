/*
 * States the SIP layer reports: the two SIPLIB values go to SipLibStateListener, the call values
 * go to SipCallStateListener, and each prints as its own name.
 */
package com.syvatix.sdk.call.sip;

/**
 * What the SIP library reports: its own start and end, and a call leg being set up, in call and
 * ended.
 */
public enum SIPCallState {
    SIPLIB_START("SIPLIB_START"),
    SIPLIB_END("SIPLIB_END"),
    SETUPCALL("SETUPCALL"),
    INCALL("INCALL"),
    ENDCALL("ENDCALL");

    private final String text;

    SIPCallState(final String stateName) {
        text = stateName;
    }

    @Override
    public String toString() {
        return text;
    }
}
