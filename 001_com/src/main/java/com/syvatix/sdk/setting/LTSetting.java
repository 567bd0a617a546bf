/*
 * Singleton settings holder: the version goes to private SharedPreferences, while the clock offset
 * stays in a field.
 */
package com.syvatix.sdk.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvatix.sdk.LTSDK;

/**
 * SDK settings: the SDK version that last ran (kept across restarts) and the server clock offset
 * in seconds that the HTTP clients learn from a "Time difference" answer.
 */
public class LTSetting {

    public static String Log_TAG_HTTP_CLIENT = "LTHttpClient";

    private static final String PREFERENCES = "LTSetting";
    private static final String KEY_VERSION = "version";

    /**
     * Kept only in memory, so it is 0 after each restart until set again; WebApiSetting adds it to
     * the epoch second.
     */
    private long diffTime;

    private static class LazyHolder {
        private static final LTSetting instance = new LTSetting();
    }

    public static LTSetting getInstance() {
        return LazyHolder.instance;
    }

    private LTSetting() {
    }

    private SharedPreferences getPreferences() {
        // LTSDK's context must be set before any version is read or written.
        return LTSDK.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * "0" before any version was stored.
     */
    public String getVersion() {
        return getPreferences().getString(KEY_VERSION, "0");
    }

    public void setVersion(String version) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPreferences().edit().putString(KEY_VERSION, version).apply();
    }

    public long getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(Long diffTime) {
        // Unboxing a null argument throws NullPointerException.
        this.diffTime = diffTime;
    }
}
