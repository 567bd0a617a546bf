/*
 * Checks audio routing during a connected call. A shadowed Bluetooth adapter with a connected,
 * active headset is set up, with SCO available, and a distinct speaker transmit level is
 * configured. The call then moves from earpiece to speaker and back, checking the speakerphone
 * state and the microphone's adjusted level. Next a wired headset is plugged in and the call moves
 * to Bluetooth; the route is confirmed once SCO reports connected.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import com.syvatix.sdk.call.config.LTCallConfig;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.route.LTAudioRoute;

import org.junit.Test;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Switch;
import org.robolectric.shadow.api.Shadow;

/**
 * The audio route of a call (K11): earpiece, speaker, a wired headset plugged in and a Bluetooth
 * headset.
 */
public class AudioRouteTest extends CallTestBase {

    @Test
    public void theAudioGoesToTheEarpieceSpeakerWiredOrBluetoothHeadset() throws Exception {
        // The Bluetooth headset profile is faked so the call sees a headset that can carry SCO
        // audio.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        headset.setActiveDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
        // 2 makes the speaker level stand apart from the earpiece level of 1 checked below.
        LTCallConfig.setAdjustSpeakerTxLevel(2f);
        Events events = new Events();
        LTCall call = callPeer("dave", 200, events);
        await(() -> events.has("connected"));
        assertEquals(LTAudioRoute.LTAudioRouteBuiltin, call.getCurrentAudioRoute());

        call.setAudioRoute(LTAudioRoute.LTAudioRouteSpeaker);
        assertTrue(call.getSpeakerStatus());
        AudioMedia microphone = Switch.getEndpoint().audDevManager().getCaptureDevMedia();
        // Waited for rather than asserted, because the level is applied to the media outside this
        // thread.
        await(() -> microphone.getAdjustedTxLevel() == 2f);
        call.setAudioRoute(LTAudioRoute.LTAudioRouteBuiltin);
        assertFalse(audioManager.isSpeakerphoneOn());
        // Back on the earpiece, the microphone level returns to 1 and a route change event is
        // reported.
        await(() -> events.has("media AUDIOROUTE") && microphone.getAdjustedTxLevel() == 1f);

        // A state of 1 in a headset plug broadcast means a wired headset was plugged in.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        await(() -> call.getAvailableAudioRoutes().contains(LTAudioRoute.LTAudioRouteHeadphones));
        assertTrue(call.getAvailableAudioRoutes().contains(LTAudioRoute.LTAudioRouteBluetooth));
        call.setAudioRoute(LTAudioRoute.LTAudioRouteBluetooth);
        // Selecting Bluetooth turns SCO on at once, but the route counts as Bluetooth only after
        // SCO reports connected.
        assertTrue(audioManager.isBluetoothScoOn());
        // Clearing the log makes the next check see only the event caused by the SCO broadcast.
        events.log.clear();
        context.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        await(() -> events.has("media AUDIOROUTE"));
        assertEquals(LTAudioRoute.LTAudioRouteBluetooth, call.getCurrentAudioRoute());
    }
}
