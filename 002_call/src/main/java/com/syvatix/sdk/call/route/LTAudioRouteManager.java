/*
 * Singleton that reports and switches where call audio plays, combining the platform AudioManager
 * with the wired-headphone and Bluetooth singletons of this package. Switching a route first stops
 * or starts Bluetooth SCO, then sets the speaker state on both the given call and the
 * AudioManager. It also takes transient audio focus from playing music and later gives it back,
 * tracked by one flag.
 */
package com.syvatix.sdk.call.route;

import android.content.Context;
import android.media.AudioManager;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTMediaType;

import java.util.ArrayList;

public class LTAudioRouteManager {
    public static String TAG = LTAudioRouteManager.class.getSimpleName();

    /**
     * Use initialization on demand holder idiom to create singleton to remove lock
     */
    private static class LazyHolder {
        private static final LTAudioRouteManager instance = new LTAudioRouteManager();
    }

    public static LTAudioRouteManager getInstance() {
        return LTAudioRouteManager.LazyHolder.instance;
    }

    /**
     * Looked up once when the singleton is built, so LTSDK.getContext() must already return a
     * context by the first getInstance call.
     */
    protected AudioManager audioManager = (AudioManager) LTSDK.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * True only between a startAudioFocus that found music playing and the next stopAudioFocus.
     */
    private boolean pausedByLTCallSDK = false;

    private LTAudioRouteManager() {
    }

    /**
     * Builtin and Speaker are always listed; the other two are added only when their managers
     * report them. For example, with only a Bluetooth headset connected the result is [Builtin,
     * Speaker, Bluetooth].
     */
    public ArrayList<LTAudioRoute> getAvailableAudioRoutes() {
        ArrayList<LTAudioRoute> routeArray = new ArrayList<>();
        routeArray.add(LTAudioRoute.LTAudioRouteBuiltin);
        routeArray.add(LTAudioRoute.LTAudioRouteSpeaker);

        if (LTWiredHeadPhoneManager.getInstance().isWiredHeadPhoneAvailable()) {
            routeArray.add(LTAudioRoute.LTAudioRouteHeadphones);
            LTCallLog.d(TAG, "getAvailableAudioRoute: " + LTAudioRoute.LTAudioRouteHeadphones);
        }

        if (LTBluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            routeArray.add(LTAudioRoute.LTAudioRouteBluetooth);
            LTCallLog.d(TAG, "getAvailableAudioRoute: " + LTAudioRoute.LTAudioRouteBluetooth);
        }

        return routeArray;
    }

    /**
     * Checks run in priority order, so speakerphone wins over a connected headset, and Headphones
     * is reported from the plug state alone; with nothing matching the result is Builtin.
     */
    public LTAudioRoute getCurrentAudioRoute() {
        LTAudioRoute currentRoute = LTAudioRoute.LTAudioRouteBuiltin;
        if (audioManager.isSpeakerphoneOn()) {
            LTCallLog.d(TAG, "isSpeakerphoneOn !!!");
            currentRoute = LTAudioRoute.LTAudioRouteSpeaker;
        } else if (LTBluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
            currentRoute = LTAudioRoute.LTAudioRouteBluetooth;
        } else if (LTWiredHeadPhoneManager.getInstance().isWiredHeadPhoneAvailable()) {
            currentRoute = LTAudioRoute.LTAudioRouteHeadphones;
        }

        return currentRoute;
    }

    /**
     * The call is only logged and may be null; SCO and speakerphone are switched off regardless.
     */
    public void setDefaultAudioRoute(LTCall callManager) {
        if (callManager != null) {
            LTCallLog.d(TAG, "setDefaultAudioRoute Call: "+callManager.getCallID());
        } else {
            LTCallLog.d(TAG, "setDefaultAudioRoute Call: NULL ");
        }

        LTBluetoothManager.getInstance().disableBluetoothSCO();
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * audioRoute must not be null. SCO is switched even when callManager is null, but the speaker
     * flags and the notification are then skipped.
     */
    public void setAudioRoute(LTAudioRoute audioRoute, LTCall callManager) {
        if (callManager != null) {
            LTCallLog.d(TAG, "setAudioRoute audioRoute="+ audioRoute.toString() +" Call: "+callManager.getCallID());
        } else {
            LTCallLog.d(TAG, "setAudioRoute audioRoute=" + audioRoute.toString() + " Call: NULL ");
        }

        switch (audioRoute) {
            // Builtin and Headphones take the same path, and only this path reports AUDIOROUTE to
            // the call.
            case LTAudioRouteBuiltin:
            case LTAudioRouteHeadphones:
                LTBluetoothManager.getInstance().disableBluetoothSCO();
                if (callManager != null) {
                    callManager.routeAudioToSpeaker(false);
                    audioManager.setSpeakerphoneOn(false);
                    callManager.onMediaState(LTMediaType.AUDIOROUTE);
                }
                break;
            case LTAudioRouteSpeaker:
                LTBluetoothManager.getInstance().disableBluetoothSCO();
                if (callManager != null) {
                    callManager.routeAudioToSpeaker(true);
                    audioManager.setSpeakerphoneOn(true);
                }
                break;
            // routeAudioToBluetooth makes no change when no headset is connected or SCO is already
            // on; the speaker is turned off either way.
            case LTAudioRouteBluetooth: {
                LTBluetoothManager.getInstance().routeAudioToBluetooth();
                if (callManager != null) {
                    callManager.routeAudioToSpeaker(false);
                    audioManager.setSpeakerphoneOn(false);
                }
                break;
            }
        }
    }

    public void startAudioFocus() {
        LTCallLog.d(TAG, "startAudioFocus isMusicActive:" + audioManager.isMusicActive());
        if (audioManager.isMusicActive()) {
            pausedByLTCallSDK = true;
            // The flag is already set before this request and stays set whatever result code comes
            // back, which is only logged.
            int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            LTCallLog.d(TAG, "startAudioFocus result=" + result);
        }
    }

    public void stopAudioFocus() {
        LTCallLog.i(TAG, "stopAudioFocus mPausedByLT=" + pausedByLTCallSDK);
        if (pausedByLTCallSDK) {
            // Cleared first, so a second stopAudioFocus does nothing.
            pausedByLTCallSDK = false;
            int result = audioManager.abandonAudioFocus(null);
            LTCallLog.i(TAG, "stopAudioFocus result=" + result);
        }
    }

    public void setNormalAudioMode() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Pairs with setNormalAudioMode, which puts the device back in MODE_NORMAL.
     */
    public void setCommunicationAudioMode() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
