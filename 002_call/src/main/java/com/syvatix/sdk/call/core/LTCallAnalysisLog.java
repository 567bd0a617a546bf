/*
 * Records analytics events for one call through LTCallLog.event, each tagged with the call ID
 * stored here. The constructor logs a user-agent string built from the device's build fields, then
 * one event describing the current network: Wi-Fi name, mobile operator plus generation, unknown,
 * or none. onLog is the single path for every event, and endCallProcess adds the main account user
 * ID at the end. If either ID is null or empty, the constructor returns before storing callID, so
 * later onLog calls pass a null call ID.
 */
package com.syvatix.sdk.call.core;

import android.os.Build;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.utils.NetWorkUtil;

/**
 * This class record event.
 *
 * @hide
 */
public class LTCallAnalysisLog {

    private final String TAG = LTCallAnalysisLog.class.getSimpleName();
    private String callID;

    /**
     * This constructor is record event data.
     * @param userID user account
     * @param callID call ID
     */
    public LTCallAnalysisLog(String userID, String callID) {
        try {
            if (Strings.isNullOrEmpty(userID) || Strings.isNullOrEmpty(callID)) {
                LTCallLog.d(TAG, "createLog err: null userID: " + userID + " callID: " + callID);
                return;
            }
            this.callID = callID;
            String sdk_version = "5.2.2";
            String release = Build.VERSION.RELEASE;
            String vendor = Build.BRAND;
            String device = Build.DEVICE;
            // Underscores separate the fields of the agent string, so underscores in the device
            // name become spaces; for example "abc_x1" becomes "abc x1".
            device = device.replace("_", " ");
            // The agent joins a fixed prefix and version, "android", the OS release, the brand and
            // the device with underscores.
            String sdkUserAgent = "JKSDK_" + sdk_version + "_android_" + release + "_" + vendor + "_" + device;
            onLog(LTCallLogEvent.DATA_USER_AGENT, sdkUserAgent);
            if (NetWorkUtil.haveInternet()) {
                String networkType = NetWorkUtil.getConnectionTypeName();
                if (networkType.equals("WIFI")) {
                    String wifiName = NetWorkUtil.getWIFIAPName();
                    onLog(LTCallLogEvent.EVENT_WIFI_CONNECT, wifiName);
                } else if (networkType.equals("2G") | networkType.equals("3G") |
                        networkType.equals("4G") || networkType.equals("5G")) {
                    // The message joins operator and type, e.g. operator "OpA" on "4G" gives
                    // "OpA_4G".
                    String mobileName = NetWorkUtil.getOperatorName();
                    onLog(LTCallLogEvent.EVENT_MOBILE_CONNECT, mobileName + "_" + networkType);
                } else {
                    onLog(LTCallLogEvent.EVENT_UNKNOWN_CONNECT, "");
                }
            } else {
                onLog(LTCallLogEvent.EVENT_NO_NETWORK, "");
            }
        } catch (Exception err) {
            // Any exception here skips the remaining network event and is only logged.
            LTCallLog.e(TAG, "createLog " + callID + "err:" + err.toString());
        }
    }

    /**
     * This method records an event.
     * @param event call logger event
     * @param msg description
     */
    public void onLog(LTCallLogEvent event, String msg) {
        // The event is sent as its enum text, which equals the constant name.
        LTCallLog.event(callID, event.toString(), msg);
    }

    /**
     * This method logs the main account user ID.
     */
    public void endCallProcess() {
        try {
            // A failure to read the main user ID is logged, and the event is not sent.
            onLog(LTCallLogEvent.DATA_MAIN_ACCOUNT, LTSDK.getInstance().getMainUserID());
        } catch (Exception err) {
            LTCallLog.e(TAG, "endCallProcess err:" + err.toString());
        }
    }
}
