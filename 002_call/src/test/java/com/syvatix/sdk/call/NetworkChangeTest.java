/*
 * Tests a connected outgoing call through a lost and a returning network, simulated by
 * CONNECTIVITY_ACTION broadcasts. The loss must reach the call as a NETWORK_DISCONNECT warning.
 * The return makes the SDK send a MESSAGE asking about the call with msgCode 2000, and the
 * server's reply with 2404 ends the call with HANGUP.
 */
package com.syvatix.sdk.call;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvatix.sdk.call.core.LTCall;

import org.junit.Test;
import org.pjsip.pjsua2.Switch;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Network changes during a call (K19): the call is warned of a lost network; on a new one the
 * account registers again and the server is asked whether the connected call still exists.
 */
public class NetworkChangeTest extends CallTestBase {

    private static Intent connectivity(NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo whose detailed state has the same name as state; the type name is
        // set by reflection so the info carries "WIFI".
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        // EXTRA_NO_CONNECTIVITY is true only for DISCONNECTED, so the CONNECTED broadcast reports
        // a usable network.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state == NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void aNetworkChangeRegistersAgainAndChecksTheCall() {
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));

        context.sendBroadcast(connectivity(NetworkInfo.State.DISCONNECTED));
        await(() -> events.has("warning NETWORK_DISCONNECT"));
        context.sendBroadcast(connectivity(NetworkInfo.State.CONNECTED));
        // Compared as an exact string, so the SDK's key order and spacing in this JSON must match.
        String query = "{\"msgCode\":2000,\"callID\":\"" + call.getCallID() + "\"}";
        await(() -> Switch.getMessages().stream().anyMatch(m -> m.body.equals(query)));
        // Sent to alice's SIP account as the server's answer to the query; the call then ends.
        Switch.sendMessage("sip:" + DOMAIN, uri("sip-alice"), "{\"msgCode\":2404,\"callID\":\"" + call.getCallID() + "\"}");

        await(() -> events.has("terminated HANGUP"));
    }
}
