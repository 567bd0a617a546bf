/*
 * Checks that the call center starts correctly. It must be the single instance the SDK hands out,
 * with its network receiver registered and its hourly job producing a gzipped call log in the
 * cache. A second test checks that the call crash handler passes an uncaught exception on to the
 * default handler that was installed before it.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.syvatix.sdk.LTSDK;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call center comes up (K1): it is built once, with the native libraries loaded, its network
 * receiver registered and its hourly job run (the call log is packed for upload).
 */
public class CallCenterTest extends CallTestBase {

    @Test
    public void theCallCenterComesUpWithItsNetworkReceiverAndHourlyJob() throws Exception {
        // The base class's manager and the SDK's manager must be the same object.
        assertSame(ccm, LTSDK.getInstance().getCallCenterManager());
        assertTrue(shadowOf(context).getRegisteredReceivers().stream().anyMatch(receiver ->
                receiver.broadcastReceiver instanceof NetworkManager && receiver.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        File callLogs = new File(context.getCacheDir(), "Log/LTCallLog");
        // Awaited because the hourly job runs in the background; its first run packs the log as a
        // .log.gz file.
        await(() -> callLogs.list() != null && Arrays.stream(callLogs.list()).anyMatch(name -> name.endsWith(".log.gz")));
    }

    @Test
    public void anUncaughtExceptionIsHandedOnToTheHandlerBefore() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // The recording handler must be installed before LTCallExceptionHandler is built, so that
        // it becomes the previous handler to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            new LTCallExceptionHandler();
            IllegalStateException error = new IllegalStateException("uncaught");
            Thread thread = new Thread(() -> {
                throw error;
            });
            thread.start();
            thread.join();

            // The exception must arrive exactly once, as the same object.
            assertEquals(List.of(error), handedOn);
        } finally {
            // Restores the earlier handler so other tests keep their own.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
