/*
 * Stores call and audio tuning settings in a per-app SharedPreferences file, with one static
 * setter/getter pair per fixed string key. Every read and write goes through getPref, which names
 * the file after the package of the context returned by LTSDK, so that context must exist before
 * any method here is called. Each getter returns its own hard-coded default while its key is
 * absent. resetPreferenceManager deletes a subset of the keys, so only those getters go back to
 * their defaults. The static arrays list candidate values for several of the same settings.
 */
package com.syvatix.sdk.call.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvatix.sdk.LTSDK;

public class LTCallConfig {

    /**
     * Package-visible lists of values for the settings whose keys share these names; the setters
     * do not check their input against them, so any int or float can be stored.
     */
    static int[] clock_rate_data = new int[]{48000, 44100, 32000, 16000, 8000, 0};
    static int[] snd_clock_rate_data = new int[]{48000, 44100, 32000, 16000, 8000, 0};
    static int[] ec_tail_len_data = new int[]{0, 100, 150, 200, 250, 300};
    static int[] snd_auto_close_time_data = new int[]{40, 35, 30, 25, 20, 15, 10, 5, 1, -1};
    static Boolean[] no_vad_data = new Boolean[]{true, false};
    static int[] thread_cnt_data = new int[]{1, 2, 3, 4, 5, 6};
    static int[] audio_frame_ptime_data = new int[]{20, 15, 10, 5, 0};
    static int[] max_media_ports_data = new int[]{12, 10, 8, 6};
    static int[] jb_init_data = new int[]{90, 75, 60, 45, 30, 15, 0, -1};
    static int[] jb_min_pre_data = new int[]{0, 10, 30, 60, 90, 120, 150, 180, 210, 240};
    static int[] jb_max_pre_data = new int[]{0, 10, 30, 60, 90, 120, 150, 180, 210, 240};
    static int[] jb_max_data = new int[]{0, 10, 30, 60, 90, 120, 150, 180, 200, 210, 240, 360};
    static int[] outputVolume_data = new int[]{-1, 99, 85, 50, 15};
    static float[] adjustRxLevel_data = new float[]{0, 0.5f, 0.7f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f};
    static float[] adjustTxLevel_data = new float[]{0, 0.5f, 0.7f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.05f};

    public static void setQos(int qos) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value in this process.
        getPref().edit().putInt("qos", qos).apply();
    }

    public static int getQos() {
        // Returns 3 until setQos has stored a value.
        return getPref().getInt("qos", 3);
    }

    public static void setHasIoqueue(boolean has) {
        getPref().edit().putBoolean("has_ioqueue", has).apply();
    }

    public static boolean getHasIoqueue() {
        return getPref().getBoolean("has_ioqueue", true);
    }

    public static void setQuality(int quality) {
        getPref().edit().putInt("quality", quality).apply();
    }

    public static int getQuality() {
        return getPref().getInt("quality", 10);
    }

    public static void setSndPlayLatency(int latency) {
        // The key is "send_play_latency", which differs from the method name, so any other reader
        // of this file must use this exact string.
        getPref().edit().putInt("send_play_latency", latency).apply();
    }

    public static int getSndPlayLatency() {
        return getPref().getInt("send_play_latency", 100);
    }

    public static void setSndRecLatency(int latency) {
        getPref().edit().putInt("send_rec_latency", latency).apply();
    }

    public static int getSndRecLatency() {
        return getPref().getInt("send_rec_latency", 100);
    }

    public static void setClockRate(int rate) {
        // A stored value of 0 is returned as 0, not replaced by the 16000 default; the default
        // applies only while the key is absent.
        getPref().edit().putInt("clock_rate", rate).apply();
    }

    public static int getClockRate() {
        return getPref().getInt("clock_rate", 16000);
    }

    /**
     * The setter is named setSendClockRate but writes the same "snd_clock_rate" key that
     * getSndClockRate reads.
     */
    public static void setSendClockRate(int rate) {
        getPref().edit().putInt("snd_clock_rate", rate).apply();
    }

    public static int getSndClockRate() {
        return getPref().getInt("snd_clock_rate", 16000);
    }

    public static void setChannelCount(int count) {
        getPref().edit().putInt("channel_count", count).apply();
    }

    public static int getChannelCount() {
        return getPref().getInt("channel_count", 1);
    }

    public static void setEcTailLen(int tailLen) {
        getPref().edit().putInt("ec_tail_len", tailLen).apply();
    }

    public static int getEcTailLen() {
        return getPref().getInt("ec_tail_len", 200);
    }

    public static void setEcOptions(int option) {
        getPref().edit().putInt("ec_options", option).apply();
    }

    public static int getEcOptions() {
        return getPref().getInt("ec_options", 0);
    }

    public static void setSndAutoCloseTime(int time) {
        getPref().edit().putInt("snd_auto_close_time", time).apply();
    }

    public static int getSndAutoCloseTime() {
        return getPref().getInt("snd_auto_close_time", 30);
    }

    public static void setNoVad(boolean noVad) {
        getPref().edit().putBoolean("no_vad", noVad).apply();
    }

    public static boolean getNoVad() {
        // Voice activity detection is reported as disabled (true) until a value is stored.
        return getPref().getBoolean("no_vad", true);
    }

    public static void setThreadCnt(int cnt) {
        getPref().edit().putInt("thread_cnt", cnt).apply();
    }

    public static int getThreadCnt() {
        return getPref().getInt("thread_cnt", 6);
    }

    public static void setAudioFramePtime(int ptime) {
        getPref().edit().putInt("audio_frame_ptime", ptime).apply();
    }

    public static int getAudioFramePtime() {
        return getPref().getInt("audio_frame_ptime", 20);
    }

    public static void setMaxMediaPorts(int count) {
        getPref().edit().putInt("max_media_ports", count).apply();
    }

    public static int getMaxMediaPorts() {
        return getPref().getInt("max_media_ports", 12);
    }

    public static void setJbInit(int jb) {
        getPref().edit().putInt("jb_init", jb).apply();
    }

    public static int getJbInit() {
        return getPref().getInt("jb_init", 80);
    }

    public static void setJbMinPre(int jb) {
        getPref().edit().putInt("jb_min_pre", jb).apply();
    }

    public static int getJbMinPre() {
        return getPref().getInt("jb_min_pre", 80);
    }

    public static void setJbMaxPre(int jb) {
        getPref().edit().putInt("jb_max_pre", jb).apply();
    }

    public static int getJbMaxPre() {
        return getPref().getInt("jb_max_pre", 240);
    }

    public static void setJbMax(int jbMax) {
        getPref().edit().putInt("jb_max", jbMax).apply();
    }

    public static int getJbMax() {
        return getPref().getInt("jb_max", 600);
    }

    public static void setOutputVolume(int volume) {
        getPref().edit().putInt("outputVolume", volume).apply();
    }

    public static int getOutputVolume() {
        return getPref().getInt("outputVolume", 99);
    }

    public static void setAdjustRxLevel(float adjustRxLevel) {
        getPref().edit().putFloat("adjustRxLevel", adjustRxLevel).apply();
    }

    public static float getAdjustRxLevel() {
        // The int literal 1 widens to 1.0f, so an unset level reads as 1.0f.
        return getPref().getFloat("adjustRxLevel", 1);
    }

    public static void setAdjustTxLevel(float adjustTxLevel) {
        getPref().edit().putFloat("adjustTxLevel", adjustTxLevel).apply();
    }

    public static float getAdjustTxLevel() {
        return getPref().getFloat("adjustTxLevel", 1);
    }

    public static void setAdjustSpeakerTxLevel(float adjustTxLevel) {
        getPref().edit().putFloat("adjustSpeakerTxLevel", adjustTxLevel).apply();
    }

    public static float getAdjustSpeakerTxLevel() {
        return getPref().getFloat("adjustSpeakerTxLevel", 1);
    }

    public static float getAdjustSpeakerRxLevel() {
        // Reads a float from "adjustSpeakerRxLevel" and returns 1.0f while nothing is stored under
        // that key.
        return getPref().getFloat("adjustSpeakerRxLevel", 1);
    }

    public static void setCallConfigSyncDate(long syncDate) {
        // commit() writes to disk synchronously and blocks the calling thread; its boolean result
        // is discarded, so a failed write goes unreported here.
        getPref().edit().putLong("updateDate", syncDate).commit();
    }

    public static long getCallConfigSyncDate() {
        // Returns 0 when no sync time has ever been stored.
        return getPref().getLong("updateDate", 0);
    }

    public static void resetPreferenceManager() {
        // Each removal uses its own editor and apply(). qos, quality, both latencies,
        // channel_count, ec_options, has_ioqueue, the speaker levels and updateDate are not
        // removed and keep their values. After a reset, getClockRate returns 16000 and getJbMax
        // returns 600.
        SharedPreferences mPref = getPref();
        mPref.edit().remove("clock_rate").apply();
        mPref.edit().remove("snd_clock_rate").apply();
        mPref.edit().remove("ec_tail_len").apply();
        mPref.edit().remove("snd_auto_close_time").apply();
        mPref.edit().remove("no_vad").apply();
        mPref.edit().remove("thread_cnt").apply();
        mPref.edit().remove("audio_frame_ptime").apply();
        mPref.edit().remove("max_media_ports").apply();
        mPref.edit().remove("jb_init").apply();
        mPref.edit().remove("jb_min_pre").apply();
        mPref.edit().remove("jb_max_pre").apply();
        mPref.edit().remove("jb_max").apply();
        mPref.edit().remove("outputVolume").apply();
        mPref.edit().remove("adjustRxLevel").apply();
        mPref.edit().remove("adjustTxLevel").apply();
    }

    private static SharedPreferences getPref() {
        // The file name is the package name plus "_call_pref", so package "a.b" gives
        // "a.b_call_pref". If LTSDK.getContext() returns null, this line throws a
        // NullPointerException.
        return LTSDK.getContext().getSharedPreferences(LTSDK.getContext().getPackageName() + "_call_pref", Context.MODE_PRIVATE);
    }

}
