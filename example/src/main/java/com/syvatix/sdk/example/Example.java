/*
 * Starts the SDK once: builds LTSDKOptions from the app context, licence key and server URL, then
 * blocks the calling thread on LTSDK.init until it emits or fails, printing either outcome to
 * standard output.
 */
package com.syvatix.sdk.example;

import android.content.Context;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKOptions;

/**
 * What an app does to start the SDK: options with its context, its licence key and the AA server's
 * URL, then init, and what comes back.
 */
public class Example {

    public static void start(Context context, String licenceKey, String aaUrl) {
        LTSDKOptions options = LTSDKOptions.builder()
                .context(context)
                .licenseKey(licenceKey)
                .url(aaUrl)
                .build();
        LTSDK.init(options).blockingSubscribe(
                ready -> System.out.println("LTSDK.init: " + ready),
                error -> System.out.println("LTSDK.init failed: " + error));
    }
}
