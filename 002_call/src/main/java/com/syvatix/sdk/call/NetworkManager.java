/*
 * Reacts to connectivity broadcasts by asking the call center to reconnect and by telling every
 * active call about network changes. On each broadcast it first checks the active network; if that
 * network is connected or connecting, it calls networkReconnect. It then reads the network info
 * carried by the intent and maps it to NETWORK_CONNECT or NETWORK_DISCONNECT. That status, the
 * network type name and a network name are pushed to each call of each account in the static
 * LTCallCenterManager.activeCallAccounts map. setCallCenterManager must be called before the first
 * broadcast that sees a live network, since callCenterManager is used without a null check.
 */
package com.syvatix.sdk.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvatix.sdk.call.core.LTCall;
import com.syvatix.sdk.utils.NetWorkUtil;

public class NetworkManager extends BroadcastReceiver {

    private final String TAG = NetworkManager.class.getSimpleName();
    private LTCallCenterManager callCenterManager;
    /**
     * Set as a side effect of isNetworkChange from the active network's extra info and only logged
     * afterwards.
     */
    private String networkConnName = "";
    /**
     * Passed as the status argument of LTCall.onNetworkState: 1 for connected, 0 for disconnected.
     */
    public static int NETWORK_CONNECT = 1;
    public static int NETWORK_DISCONNECT = 0;

    public void setCallCenterManager(LTCallCenterManager callCenterManager) {
        this.callCenterManager = callCenterManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LTCallLog.d(TAG, "NetworkManager onReceive +");
        if (context == null || intent == null) {
            return;
        }

        // No previous state is compared, so any broadcast that finds a connected or connecting
        // network triggers networkReconnect, even if nothing changed.
        if (isNetworkChange(context)) {
            callCenterManager.networkReconnect();
        }

        notifyNetworkState(context, intent);
        LTCallLog.d(TAG, "NetworkManager onReceive -");
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    private boolean isNetworkChange(Context context) {
        boolean network_changed = false;
        ConnectivityManager connectivity_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_info = connectivity_mgr.getActiveNetworkInfo();
        if(net_info != null){
            networkConnName = net_info.getExtraInfo();
            LTCallLog.d(TAG, "network state : " +net_info.getState());
            LTCallLog.d(TAG, "networkConnName : " +networkConnName);
            if (net_info.isConnectedOrConnecting()) {
                network_changed = true;
            }
        }
        return network_changed;
    }

    private void notifyNetworkState(Context context, Intent intent) {
        LTCallLog.d(TAG, "NetworkManager notifyNetworkState +");

        // Without this extra the calls are not notified, although the reconnect check above has
        // already run.
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }
        LTCallLog.i(TAG, "Network info [" + networkInfo + "]");

        Boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);

        LTCallLog.i(TAG, "Connectivity state: " + networkInfo.getState());

        // Connect is sent only for CONNECTED; other live states such as CONNECTING are just
        // logged. A no-connectivity flag or a DISCONNECTED state sends disconnect, e.g. flag true
        // with state CONNECTED still notifies disconnect.
        if (!noConnectivity && (networkInfo.getState() != NetworkInfo.State.DISCONNECTED)) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                LTCallLog.d(TAG, "network state CONNECTED " +networkInfo.getState()
                        +", " +networkInfo.getTypeName());
                notifyToAllCallManager(NETWORK_CONNECT, networkInfo);
            } else {
                LTCallLog.d(TAG, "network state OTHER " +networkInfo.getState()
                        +", " +networkInfo.getTypeName());
            }
        } else {
            LTCallLog.d(TAG, "network state DISCONNECTED " +networkInfo.getState()
                    +", " +networkInfo.getTypeName());
            notifyToAllCallManager(NETWORK_DISCONNECT, networkInfo);
        }

        LTCallLog.d(TAG,"notifyNetworkState -");
    }


    private void notifyToAllCallManager(int networkStatus, NetworkInfo networkInfo) {
        String networkName = "";
        // Wi-Fi uses the network's extra info and mobile uses the operator name; any other type
        // name leaves the name empty.
        if (networkInfo.getTypeName().equals("WIFI")) {
            networkName  = networkInfo.getExtraInfo();
        } else if (networkInfo.getTypeName().equals("MOBILE")) {
            networkName  = NetWorkUtil.getOperatorName();
        }

        LTCallLog.d(TAG, "activeCallAccounts size "
                +LTCallCenterManager.activeCallAccounts.size());
        for (String accountID : LTCallCenterManager.activeCallAccounts.keySet()) {
            // An exception aborts only the remaining calls of the current account; it is logged
            // and the loop moves on to the next account.
            try {
                LTCallAccountManager ltCallAccountManager =
                        LTCallCenterManager.activeCallAccounts.get(accountID);
                if (ltCallAccountManager == null) { continue; }

                LTCallLog.d(TAG, "activeCalls size "
                        +ltCallAccountManager.getActiveCalls().size());

                LTCallLog.d(TAG, "Notify to Account: " +accountID);
                // Each call receives the status, the raw type name such as WIFI or MOBILE, and the
                // name chosen above.
                for (String callUUID : ltCallAccountManager.getActiveCalls().keySet()) {
                    LTCall call = ltCallAccountManager.getActiveCalls().get(callUUID);
                    if (call == null) { continue; }

                    LTCallLog.d(TAG, "Notify to Call : " +call.getCallID());

                    call.onNetworkState(networkStatus,
                            networkInfo.getTypeName(),
                            networkName);
                }
            } catch (Exception err) {
                LTCallLog.e(TAG, "Error notify network state " +err.toString());
            }
        }

    }

}
