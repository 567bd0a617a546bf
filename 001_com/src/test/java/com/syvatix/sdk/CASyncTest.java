package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvatix.sdk.http.manager.LTCAManager;
import com.syvatix.sdk.http.manager.SyncConfigBase.TASK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * CA sync against the backend stand-in's CA host: index, zip, signature check with the shipped key.
 */
@RunWith(RobolectricTestRunner.class)
public class CASyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = Backend.server();
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void initForABrandWithoutCAs() {
        RxJavaPlugins.setErrorHandler(uncaught::add);
        // init checks its brand's CAs in the background; a brand the CA host does not know keeps
        // that check away from the files checked here
        Map<String, Object> values = Backend.credentials();
        values.put("brandID", "otherbrand");
        BehindLicence.putCredentials(context, values, 0);
        assertTrue(BehindLicence.init(context, Backend.url(), "alice", "uuid-alice-0001"));
    }

    @After
    public void clean() {
        RxJavaPlugins.setErrorHandler(null);
        server.state().setBadCaSignature(false);
        LTSDK.clean(context).blockingFirst();
    }

    private static TestObserver<Boolean> check(TASK task, String endpoint) throws InterruptedException {
        TestObserver<Boolean> observer = LTCAManager.getInstance().checkCAReady(task, endpoint).test();
        assertTrue(observer.await(10, TimeUnit.SECONDS));
        return observer;
    }

    @Test
    public void theCAIsDownloadedAndVerified() throws Exception {
        check(TASK.PIX, "ltpix-peer").assertResult(true);

        assertTrue(new File(context.getFilesDir(), "LTSDK/CA/stubca.der").exists());
        assertFalse(new File(context.getFilesDir(), "LTSDK/DeviceID/stubca.zip").exists());
    }

    @Test
    public void aCAWithABadSignatureStaysRefused() throws Exception {
        server.state().setBadCaSignature(true);

        check(TASK.PIX, "ltpix-peer").assertError(Throwable.class);
        check(TASK.PIX, "ltpix-peer").assertError(Throwable.class);

        assertFalse(new File(context.getFilesDir(), "LTSDK/CA/stubca.der").exists());
    }

    @Test
    public void aFailedCACheckOfInitRaisesNothing() throws Exception {
        // a check of the same endpoint ends together with init's own
        check(TASK.APP, "otherbrand").assertError(Throwable.class);

        assertEquals(List.of(), uncaught);
    }
}
