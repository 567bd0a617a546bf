/*
 * Checks how LTSDK hands pushes and connectivity changes to per-user feature managers, with
 * RecordingManager capturing what arrives. Each test initialises behind the licence and loads the
 * users first. clean() resets the SDK after each test, so its singletons carry nothing into the
 * next one.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syvatix.sdk.http.response.LTBaseMessageResponse;
import com.syvatix.sdk.storage.LTStorageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What reaches the feature managers: pushes for their user, and connectivity changes.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clean() {
        LTSDK.clean(context).blockingFirst();
    }

    @Test
    public void aPushReachesTheManagersOfItsReceiver() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        // Loads the users so that alice is known when pushes and managers are resolved for her.
        LTSDK.getInstance().getUsers().blockingFirst();
        RecordingManager alice = RecordingManager.registerFor("alice");

        LTSDK.getInstance().parseIncomingPushWithNotify("{\"receiver\":\"alice\",\"type\":95}");
        LTSDK.getInstance().parseIncomingPushWithMessage("alice", LTBaseMessageResponse.builder().transID("t-1").build());

        // The notify push is passed on as its raw JSON text. The message push arrives serialised
        // and shows only its one set field, transID.
        assertEquals(List.of("alice:{\"receiver\":\"alice\",\"type\":95}", "alice:{\"transID\":\"t-1\"}"), alice.messages);
        // the receiver's managers are made for its push
        assertTrue(LTSDK.getInstance().getAllOnlineManagerByUserID("bob").isEmpty());
        LTSDK.getInstance().parseIncomingPushWithNotify("{\"receiver\":\"bob\"}");
        // No RecordingManager was registered for bob, so the manager made for his push is a real
        // LTStorageManager.
        assertTrue(LTSDK.getInstance().getAllOnlineManagerByUserID("bob").get(0) instanceof LTStorageManager);
    }

    @Test
    public void aConnectivityChangeReachesEveryOnlineManager() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        LTSDK.getInstance().getUsers().blockingFirst();
        // Robolectric gives each test a new application, while the SDK watches connectivity once
        // per process: let this test's application be the one watched.
        Field watching = LTSDK.class.getDeclaredField("networkDetect");
        watching.setAccessible(true);
        watching.set(LTSDK.getInstance(), false);
        TestScheduler clock = new TestScheduler();
        // Computation work now runs only when the TestScheduler is advanced, so any delay in
        // handling connectivity is under the test's control.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Trampoline runs IO work at once on this thread, so the storage manager lookup below
        // finishes before the registered callbacks are read.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            LTSDK.getInstance().getStorageManager("alice");
            // Restored straight away, so only that lookup ran synchronously.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RecordingManager alice = RecordingManager.registerFor("alice");
            RecordingManager bob = RecordingManager.registerFor("bob");

            ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
            Network network = manager.getActiveNetwork();
            NetworkInfo active = manager.getActiveNetworkInfo();
            // The active network info is swapped for a disconnected one first, so whatever the SDK
            // reads when notified reports DISCONNECTED.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    active.getType(), active.getSubtype(), false, NetworkInfo.State.DISCONNECTED));
            for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
                // onLost is delivered by hand to every callback the SDK registered, as the system
                // would do on losing the network.
                callback.onLost(network);
            }
            // Idling the main looper runs posted work, and advancing five seconds then fires
            // anything the SDK delayed on the computation scheduler.
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(5, TimeUnit.SECONDS);

            // Each manager gets exactly one DISCONNECTED. Bob receives it even though only alice
            // was initialised, because his manager is registered too.
            assertEquals(List.of(NetworkInfo.State.DISCONNECTED), alice.states);
            assertEquals(List.of(NetworkInfo.State.DISCONNECTED), bob.states);
        } finally {
            // Both handlers are reset whatever happens, so later tests get the real schedulers.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
