/*
 * Names the kind of media change a call reports; its only value, AUDIOROUTE, prints as that same
 * text.
 */
package com.syvatix.sdk.call.core;

/**
 * Which media of a call changed, as told to LTCallStateListener.onLTCallMediaStateChanged.
 */
public enum LTMediaType {
    AUDIOROUTE("AUDIOROUTE");

    private final String text;

    LTMediaType(final String stateName) {
        text = stateName;
    }

    @Override
    public String toString() {
        return text;
    }
}
