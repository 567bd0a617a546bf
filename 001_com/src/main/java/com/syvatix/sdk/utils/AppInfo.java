/*
 * Supplies device and app details for the SDK: the app's version name, a User-Agent string built
 * from it together with the OS release, the brand ID from the current credentials and the device
 * name, and the Android ID.
 */
package com.syvatix.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.syvatix.sdk.LTSDK;

import com.syvatix.sdk.init.LTCredentialManager;

public class AppInfo {

    public static final String USER_AGENT = "android;(%s);%s%s(%s);%s";

    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            String packageName = context.getPackageName();
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the package lookup gives "unknown" instead of null.
            appVersion = "unknown";
        }
        return appVersion;
    }

    public static String getUserAgent(Context context) {
        // The two adjacent %s join the brand ID and the app version with no separator, so brand
        // "B" and version "1.0" give "B1.0".
        return String.format(USER_AGENT, Build.VERSION.RELEASE, LTCredentialManager.getInstance().getCredentials().getBrandID(), getAppVersion(context), "5.2.2", Build.DEVICE);
    }

    /**
     * This device's ID for the app (Android ID).
     */
    public static String getUniqueKey() {
        // Reads through the SDK-wide context from LTSDK, so that context must be available before
        // this is called.
        return Settings.Secure.getString(LTSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
