/*
 * Broadcast receiver singleton that remembers whether a wired headset is plugged in, from
 * ACTION_HEADSET_PLUG broadcasts registered by initHeadPhone against the SDK context. That
 * broadcast is sticky, so the current state is normally delivered right after registering; before
 * that the flag reads false. The route manager reads the flag through isWiredHeadPhoneAvailable to
 * list and pick the Headphones route.
 */
package com.syvatix.sdk.call.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallLog;

/**
 * Handle headset event.
 */
public class LTWiredHeadPhoneManager extends BroadcastReceiver {
    public static String TAG = LTWiredHeadPhoneManager.class.getSimpleName();

    /**
     * Use initialization on demand holder idiom to create singleton to remove lock
     */
    private static class LazyHolder {
        private static final LTWiredHeadPhoneManager instance = new LTWiredHeadPhoneManager();
    }

    public static LTWiredHeadPhoneManager getInstance() {
        return LTWiredHeadPhoneManager.LazyHolder.instance;
    }

    /**
     * Written only by onReceive; no other method changes it, so it keeps its last value after
     * monitoring stops.
     */
    private boolean isWiredHeadPhoneConnected = false;

    /**
     * Initiate headset receiver and start headset monitoring.
     */
    public void initHeadPhone() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        LTSDK.getContext().registerReceiver(this, filter);
        LTCallLog.d(TAG, "HeadPhone receiver started");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                // A missing state extra reads as -1 and, like any value other than 0 or 1, leaves
                // the flag unchanged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        isWiredHeadPhoneConnected = false;
                        LTCallLog.d(TAG, "Headset unplugged");
                        break;
                    case 1:
                        isWiredHeadPhoneConnected = true;
                        LTCallLog.d(TAG, "Headset plugged");
                        break;
                }
                break;
        }
    }

    /**
     * @return Return headset is available.
     */
    public Boolean isWiredHeadPhoneAvailable() {
        return isWiredHeadPhoneConnected;
    }

    /**
     * Stop headset monitoring.
     */
    public void stopMonioringWiredHeadPhone() {
        LTCallLog.d(TAG, "stopMonioringWiredHeadPhone");
        // unregisterReceiver throws IllegalArgumentException when initHeadPhone did not register
        // first or this runs twice, and nothing here catches it.
        LTSDK.getContext().unregisterReceiver(this);
    }
}
