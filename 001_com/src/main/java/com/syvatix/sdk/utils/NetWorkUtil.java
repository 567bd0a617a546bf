/*
 * Reads the connectivity, Wi-Fi and telephony system services through the context held by LTSDK to
 * report whether the device is online and over what kind of network. A missing service or a
 * missing active network gives false or an empty string rather than an exception.
 */
package com.syvatix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.syvatix.sdk.LTSDK;

public class NetWorkUtil {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) LTSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing ConnectivityManager is treated the same
        // as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean haveInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "2G", "3G", "4G" or "5G" for the active network, its type name for any other kind,
     * "" without one.
     */
    public static String getConnectionTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Wi-Fi is checked before mobile, and Ethernet or any other type falls through to
        // getTypeName.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Only a mobile network reaches this point, and its subtype picks the generation.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // An unknown subtype reports the type name, as a non-mobile network does.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return info.getTypeName();
            default:
                // Every subtype not listed above, such as UMTS or HSPA, counts as 3G.
                return "3G";
        }
    }

    public static String getWIFIAPName() {
        // WifiManager is taken from the application context. The SSID is returned exactly as
        // getSSID gives it.
        WifiManager manager = (WifiManager) LTSDK.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }

    public static String getOperatorName() {
        TelephonyManager manager = (TelephonyManager) LTSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
