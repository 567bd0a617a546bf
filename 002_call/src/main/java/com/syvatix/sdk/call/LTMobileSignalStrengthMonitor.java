/*
 * Forwards mobile signal level changes from the Android telephony callback to an
 * LTCallCenterManager. Events are dropped until setCallCenterManager is called. On API levels
 * below 23 nothing is forwarded, because SignalStrength.getLevel exists only from Android M.
 */
package com.syvatix.sdk.call;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class LTMobileSignalStrengthMonitor extends PhoneStateListener {

    private final static String TAG = LTMobileSignalStrengthMonitor.class.getSimpleName();

    private LTCallCenterManager callCenterManager;
    private int signalStrength = 0;

    public LTMobileSignalStrengthMonitor() {
    }

    public void setCallCenterManager(LTCallCenterManager callCenterManager) {
        this.callCenterManager = callCenterManager;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (callCenterManager == null) {
            return;
        }

        // getLevel reports a coarse level from 0 (none or unknown) to 4 (great), and that level is
        // what reaches setMobileSignalStrength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notifyToCallCenter(signalStrength.getLevel());
            return;
        }
    }

    private void notifyToCallCenter(int mobileSignalStrength) {
        if (callCenterManager == null) {
            return;
        }
        callCenterManager.setMobileSignalStrength(mobileSignalStrength);
    }
}
