/*
 * Broadcast receiver singleton that tracks a Bluetooth headset and turns SCO audio on and off for
 * calls. initBluetooth must run first: it fills the context, adapter and AudioManager, registers
 * for SCO, adapter-connection and vendor headset broadcasts, and opens the headset profile proxy,
 * whose listener sets the shared headset reference. Availability checks scan the proxy's connected
 * devices and remember the first usable one, while SCO broadcasts keep the flag that the route
 * check reads. On SCO or adapter changes it walks every active call of every account to notify it,
 * accept a waiting incoming call, or move audio back to Bluetooth.
 */
package com.syvatix.sdk.call.route;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.syvatix.sdk.LTNoPermissionException;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKNoInitializationException;
import com.syvatix.sdk.call.LTCallAccountManager;
import com.syvatix.sdk.call.LTCallCenterManager;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallType;
import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.call.core.LTCallState;
import com.syvatix.sdk.call.core.LTMediaType;
import com.syvatix.sdk.utils.ScheduleWorker;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handle bluetooth headset event.
 */
@TargetApi(11)
public class LTBluetoothManager extends BroadcastReceiver {
    public static String TAG = LTBluetoothManager.class.getSimpleName();

    /**
     * Use initialization on demand holder idiom to create singleton to remove lock
     */
    private static class LazyHolder {
        private static final LTBluetoothManager instance = new LTBluetoothManager();
    }

    public static LTBluetoothManager getInstance() {
        return LTBluetoothManager.LazyHolder.instance;
    }

    public int PLANTRONICS_BUTTON_PRESS = 1;
    public int PLANTRONICS_BUTTON_LONG_PRESS = 2;
    public int PLANTRONICS_BUTTON_DOUBLE_PRESS = 5;
    public int PLANTRONICS_BUTTON_CALL = 2;
    public int PLANTRONICS_BUTTON_MUTE = 3;

    /**
     * Filled lazily by ensureInit from LTSDK.getContext().
     */
    private Context mContext;

    private BluetoothAdapter mBluetoothAdapter;
    private AudioManager mAudioManager;
    private BluetoothProfile.ServiceListener mProfileListener;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Device picked by the last isBluetoothHeadsetAvailable scan, null when none was found;
     * isUsingBluetoothAudioRoute asks the proxy about this device.
     */
    private BluetoothDevice mBluetoothDevice;

    /**
     * Set by a connected SCO broadcast; cleared by disableBluetoothSCO or by the delayed task that
     * follows a disconnected SCO broadcast.
     */
    private boolean isScoConnected;
    /**
     * True while the headset profile proxy is connected; startBluetooth returns early while it is
     * set, and stopMonitoringBluetooth clears it.
     */
    private boolean isBluetoothConnected = false;

    /**
     * Initiate Bluetooth manager and start Bluetooth monitoring.
     */
    public void initBluetooth() {
        // Runs before registration so that mContext is set when registerReceiver is called on it.
        ensureInit();

        IntentFilter filter = new IntentFilter();

        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

        mContext.registerReceiver(this, filter);
        LTCallLog.d(TAG, "Bluetooth receiver started");
        startBluetooth();
    }

    /**
     * The profile proxy arrives asynchronously through the listener, so right after this returns
     * mBluetoothHeadset may still be null and availability checks report false.
     */
    private void startBluetooth() {
        LTCallLog.d(TAG, "startBluetooth");

        if (isBluetoothConnected) {
            LTCallLog.e("Bluetooth already started");
            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            LTCallLog.w("Bluetooth interface disabled on device");
            return;
        }

        // An existing listener means a proxy was requested before; it is closed before a new one
        // is requested.
        if (mProfileListener != null) {
            LTCallLog.w("Bluetooth headset profile was already opened, let's close it");
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }

        mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    LTCallLog.d(TAG, "Bluetooth headset connected: " + mBluetoothHeadset);
                    isBluetoothConnected = true;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                    isBluetoothConnected = false;
                    LTCallLog.d(TAG, "Bluetooth headset disconnected");
                }
            }
        };

        // A false result is only logged and nothing retries, so Bluetooth stays unavailable until
        // startBluetooth runs again, for example on an adapter-connected broadcast during a call.
        boolean success = mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);

        if (!success) {
            LTCallLog.e("Bluetooth getProfileProxy failed !");
        }
    }

    /**
     * Fills each missing dependency once and always returns true; the adapter can stay null on a
     * device without Bluetooth, which the callers check.
     */
    private boolean ensureInit() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mContext == null) {
            mContext = LTSDK.getContext();
        }
        if (mAudioManager == null) {
            // Depends on mContext having been set just above.
            mAudioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
        }
        return true;
    }


    /**
     * Turn on Bluetooth sco.
     */
    public boolean routeAudioToBluetooth() {
        ensureInit();
        if (mBluetoothAdapter == null
                || !mBluetoothAdapter.isEnabled()
                || mAudioManager == null
                || !mAudioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        // This call also refreshes mBluetoothDevice from the proxy's connected devices.
        if (!isBluetoothHeadsetAvailable()) {
            LTCallLog.d(TAG, "Headset not available in routeAudioToBluetooth");
            return false;
        }
        // Returns true only when SCO was off and has just been started; if SCO is already on the
        // result is false even though audio already goes to Bluetooth.
        if (mAudioManager != null && !mAudioManager.isBluetoothScoOn()) {
            LTCallLog.d(TAG, "Turn on bluetooth sco");
            mAudioManager.setBluetoothScoOn(true);
            // Starting SCO only begins the link; isScoConnected becomes true later, when the
            // connected SCO broadcast reaches onReceive.
            mAudioManager.startBluetoothSco();
            return true;
        }

        return false;
    }

    /**
     * @return Return Bluetooth is running on audio.
     */
    public boolean isUsingBluetoothAudioRoute() {
        // All three must hold: a proxy, audio connected for the device chosen by the last
        // availability scan, and a connected SCO broadcast seen since the last reset; the device
        // itself is not refreshed here.
        return ((mBluetoothHeadset != null) && mBluetoothHeadset.isAudioConnected(mBluetoothDevice) && (isScoConnected));
    }

    /**
     * @return Return Bluetooth is available.
     */
    public boolean isBluetoothHeadsetAvailable() {
        ensureInit();

        LTCallLog.d(TAG, "isBluetoothHeadsetAvailable ++");

        if (mBluetoothAdapter == null
                || !mBluetoothAdapter.isEnabled()
                || mAudioManager == null
                || !mAudioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }

        boolean ret = false;

        LTCallLog.d(TAG, "isBluetoothHeadsetAvailable mBluetoothHeadset:" + mBluetoothHeadset);
        // Without a connected proxy, for example before the profile listener has fired, the result
        // stays false.
        if (mBluetoothHeadset != null) {
            List<BluetoothDevice> devList = mBluetoothHeadset.getConnectedDevices();
            BluetoothDevice dev;
            // Cleared before the scan so a stale device is not kept when no headset is found.
            mBluetoothDevice = null;
            Iterator itr = devList.iterator();
            while (itr.hasNext()) {
                dev = (BluetoothDevice) itr.next();
                LTCallLog.d(TAG, "mBluetoothHeadset.getConnectionState(dev) :" + mBluetoothHeadset.getConnectionState(dev));
                // The first device that is connected or still connecting is chosen, and the scan
                // stops there.
                if (mBluetoothHeadset.getConnectionState(dev) == BluetoothHeadset.STATE_CONNECTED ||
                        mBluetoothHeadset.getConnectionState(dev) == BluetoothHeadset.STATE_CONNECTING) {
                    mBluetoothDevice = dev;
                    ret = true;
                    break;
                }
            }

            LTCallLog.d(TAG, (ret ? "Headset found, bluetooth audio route available" : "No headset found, bluetooth audio route unavailable"));
        }

        return ret;
    }

    /**
     * Turn off Bluetooth sco.
     */
    public void disableBluetoothSCO() {
        // Does nothing when SCO is already off, so isScoConnected is left as it was in that case.
        if (mAudioManager != null && mAudioManager.isBluetoothScoOn()) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            isScoConnected = false;
            LTCallLog.d(TAG, "Turn off bluetooth sco");
        }
    }

    /**
     * Stop Bluetooth manager and Bluetooth monitoring.
     */
    public void stopMonitoringBluetooth() {
        LTCallLog.d(TAG, "Stopping bluetooth...");
        // Cleared first so that a later startBluetooth opens the proxy again instead of returning
        // early.
        isBluetoothConnected = false;
        disableBluetoothSCO();

        // The listener reference is cleared only when a headset proxy existed to close.
        if (mBluetoothAdapter != null && mProfileListener != null) {
            if (mBluetoothHeadset != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                mProfileListener = null;
            }
        }

        mBluetoothDevice = null;
        LTCallLog.d(TAG, "Bluetooth stopped!");

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when stopping twice; that is logged and ignored.
        try {
            mContext.unregisterReceiver(this);
            LTCallLog.d(TAG, "Bluetooth receiver stopped");
        } catch (IllegalArgumentException e) {
            LTCallLog.d(TAG, "Error Bluetooth unregisterReceiver: " + e.toString());
        }
    }

    /**
     * Notify Call to accept waiting incoming call.
     */
    public void acceptCall() {
        LTCallCenterManager callcenterManager = null;
        try {
            callcenterManager = (LTCallCenterManager)LTSDK.getInstance().getCallCenterManager();
        } catch (LTSDKNoInitializationException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException | LTNoPermissionException e) {
            LTCallLog.e(TAG, "acceptCall Exception:" + e.getMessage());
        }

        LTCallLog.d(TAG, "AcceptCall:  activeCallAccounts size " + callcenterManager.activeCallAccounts.size());
        // Every call of every active account is visited: an incoming call still in REGISTERED
        // state is accepted, and every other call is asked to move its audio to Bluetooth.
        for (String currentAccount : callcenterManager.activeCallAccounts.keySet()) {
            // Each account is handled in its own try, so an exception from one account's calls
            // does not stop the others.
            try {
                LTCallAccountManager accountManager = callcenterManager.activeCallAccounts.get(currentAccount);
                if (accountManager != null) {
                    LTCallLog.d(TAG, "Notify to Account: " + currentAccount + " activeCalls size " + accountManager.getActiveCalls().size());
                    for (String callInternalId : accountManager.getActiveCalls().keySet()) {
                        LTCall currCall = accountManager.getActiveCalls().get(callInternalId);
                        if (currCall != null) {
                            if ((currCall.getCallOptions().getCallType() == LTCallType.INCOMINGCALL)
                                    && (currCall.getLTCallState() == LTCallState.REGISTERED)) {
                                LTCallLog.d(TAG, "Accept Call : " + currCall.getCallID());
                                currCall.acceptCall();
                            } else {
                                currCall.setAudioRoute(LTAudioRoute.LTAudioRouteBluetooth);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LTCallLog.e(TAG, "Error notify network state " + e.toString());
            }
        }
    }

    /**
     * Notify Bluetooth state changed.
     */
    public void notifyMediaStateChanged() {
        LTCallCenterManager callcenterManager = null;
        try {
            callcenterManager = (LTCallCenterManager)LTSDK.getInstance().getCallCenterManager();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                InstantiationException | LTSDKNoInitializationException | LTNoPermissionException e) {
            LTCallLog.e(TAG, "notifyMediaStateChanged getcallCenterManager " + e.toString());
        }

        LTCallLog.d(TAG, "notifyMediaStateChanged:  activeCallAccounts size " + callcenterManager.activeCallAccounts.size());
        // Every non-null call of every active account receives an AUDIOROUTE media-state event;
        // failures are caught per account.
        for (String currentAccount : callcenterManager.activeCallAccounts.keySet()) {
            try {
                LTCallAccountManager accountManager = callcenterManager.activeCallAccounts.get(currentAccount);
                if (accountManager != null) {
                    LTCallLog.d(TAG, "Notify to Account: " + currentAccount + " activeCalls size " + accountManager.getActiveCalls().size());
                    for (String callInternalId : accountManager.getActiveCalls().keySet()) {
                        LTCall currCall = accountManager.getActiveCalls().get(callInternalId);
                        if (currCall != null) {
                            LTCallLog.d(TAG, "Notify Call : " + currCall.getCallID());
                            currCall.onMediaState(LTMediaType.AUDIOROUTE);
                        }
                    }
                }
            } catch (Exception e) {
                LTCallLog.e(TAG, "Error notifyMediaStateChanged " + e.toString());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        LTCallLog.d(TAG, "Bluetooth action : " + action);
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // A missing extra reads as 0, the value of SCO_AUDIO_STATE_DISCONNECTED, so it takes
            // the disconnected path.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                LTCallLog.d(TAG, "Bluetooth 1sco state => connected");
                isScoConnected = true;
                notifyMediaStateChanged();
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                LTCallLog.d(TAG, "Bluetooth 1sco state => disconnected");
                LTCallLog.d(TAG, "1: isScoConnected: " + isScoConnected + " mBluetoothAdapter.getState(): " + mBluetoothAdapter.getState());

                // Only a disconnect that follows a connected SCO is handled; a disconnect with the
                // flag already false, for example after disableBluetoothSCO, does nothing.
                if (isScoConnected) {
                    // Re-check the state after 500 ms; accept a waiting call if the headset is still there
                    ScheduleWorker.getInstance().getNewThreadWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothAdapter != null) {
                                int deviceSize = null != mBluetoothHeadset ? mBluetoothHeadset.getConnectedDevices().size() : 0;
                                LTCallLog.d(TAG, "2: isScoConnected: " + isScoConnected +
                                        " mBluetoothAdapter.getState(): " + mBluetoothAdapter.getState() + " deviceSize " + deviceSize);

                                // acceptCall runs only when SCO had connected, the adapter is
                                // still on and at least one headset device is connected; a
                                // switched-off adapter or zero devices skips it.
                                if (isScoConnected
                                        && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
                                        && 0 < deviceSize) {
                                    acceptCall();
                                }
                            }

                            // Reset in every case, accepted or not, so a further disconnect
                            // without a fresh connect is ignored.
                            isScoConnected = false;
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                }
            } else {
                LTCallLog.d(TAG, "Bluetooth 1sco state => " + state);
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing extra reads as 0, which equals STATE_DISCONNECTED, so only logging
            // follows.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);

            if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                LTCallLog.d(TAG, "Bluetooth 2state => disconnected");
            } else if (state == BluetoothAdapter.STATE_CONNECTED) {
                LTCallLog.d(TAG, "Bluetooth 2state => connected");
                LTCallCenterManager callcenterManager = null;
                try {
                    callcenterManager = (LTCallCenterManager)LTSDK.getInstance().getCallCenterManager();
                } catch (LTSDKNoInitializationException | InstantiationException | InvocationTargetException |
                        NoSuchMethodException | IllegalAccessException | ClassNotFoundException | LTNoPermissionException e) {
                    LTCallLog.e(TAG, "onReceive SCO_AUDIO_STATE_CONNECTING Exception:" + e.getMessage());
                }

                if (callcenterManager != null && callcenterManager.getActiveCallCount() > 0) {
                    // Bluetooth re-connected during a call: restart the profile and route audio back to it
                    startBluetooth();

                    // The delay lets the proxy requested by startBluetooth connect first, since
                    // routeAudioToBluetooth returns false while mBluetoothHeadset is still null.
                    ScheduleWorker.getInstance().getNewThreadWorker().schedule(new Runnable() {
                        @Override
                        public void run() {
                            LTCallLog.i(TAG, "start bluetooth when BluetoothManager re-connect");
                            LTBluetoothManager.getInstance().routeAudioToBluetooth();
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                }
            } else {
                LTCallLog.d(TAG, "Bluetooth 2state => " + state);
            }
        } else if (intent.getAction().equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {
            String command = intent.getExtras().getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
            Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
            // Events without arguments or with a null first argument are dropped before any cast.
            if ((args == null) || (args.length == 0) || (args[0] == null)) {
                return;
            }
            String eventName = String.valueOf(args[0]);
            // Only BUTTON events carrying at least an id and a mode are read, and they are only
            // logged; no call action follows.
            if ("BUTTON".equals(eventName) && args.length >= 3) {
                Integer buttonID = (Integer) args[1];
                Integer mode = (Integer) args[2];

                LTCallLog.d(TAG, "Bluetooth event: " + command + " : " + eventName + ", id = " + buttonID + " (" + mode + ")");
            }
        }
    }
}
