/*
 * Kinds of call; toString returns the text given to each constant, which here always equals the
 * constant's name.
 */
package com.syvatix.sdk.call;

public enum LTCallType {
    NULL("NULL"),
    OUTGOINGCALL("OUTGOINGCALL"),
    INCOMINGCALL("INCOMINGCALL"),
    GROUPCALL("GROUPCALL");

    private final String text;

    LTCallType(final String stateName) {
        text = stateName;
    }

    @Override
    public String toString() {
        return text;
    }

}
