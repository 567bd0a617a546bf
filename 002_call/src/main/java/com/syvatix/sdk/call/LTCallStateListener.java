/*
 * Receives an LTCall's lifecycle events: registration, connection, termination or warnings with a
 * status code, media type changes and connection duration updates.
 */
package com.syvatix.sdk.call;

import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTMediaType;

public interface LTCallStateListener {

    void onLTCallStateRegistered(LTCall call);

    void onLTCallStateConnected(LTCall call);

    void onLTCallStateTerminated(LTCall call, LTCallStatusCode code);

    void onLTCallStateWarning(LTCall call, LTCallStatusCode code);

    void onLTCallMediaStateChanged(LTCall call, LTMediaType type);

    void onLTCallConnectionDuration(LTCall call, int duration);
}
