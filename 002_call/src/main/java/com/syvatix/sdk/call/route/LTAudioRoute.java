/*
 * Enumerates the four outputs call audio can use; each constant holds a string equal to its own
 * name, which toString returns for logs.
 */
package com.syvatix.sdk.call.route;

public enum LTAudioRoute {
    LTAudioRouteBuiltin("LTAudioRouteBuiltin"),
    LTAudioRouteSpeaker("LTAudioRouteSpeaker"),
    LTAudioRouteHeadphones("LTAudioRouteHeadphones"),
    LTAudioRouteBluetooth("LTAudioRouteBluetooth");

    private final String stateName;

    LTAudioRoute(String stateName) {
        this.stateName = stateName;
    }

    @Override
    public String toString() {
        return stateName;
    }

}
