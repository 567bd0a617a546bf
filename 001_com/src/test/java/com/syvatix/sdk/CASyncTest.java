/*
 * Robolectric tests of LTCAManager.checkCAReady against the shared StubServer's CA host, plus
 * tests of Unzip on a small archive built in the test. Each test runs after a full init for a
 * brand the CA host does not know. An RxJava error handler collects any errors that no observer
 * received. Teardown resets the server's signature flag and cleans the SDK.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.syvatix.sdk.http.manager.LTCAManager;
import com.syvatix.sdk.http.manager.SyncConfigBase.TASK;
import com.syvatix.sdk.utils.Unzip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * CA sync against the backend stand-in's CA host: index, zip, signature check with the shipped key.
 */
@RunWith(RobolectricTestRunner.class)
public class CASyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = Backend.server();
    /**
     * A thread-safe list, because the RxJava error handler may be called from worker threads.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void initForABrandWithoutCAs() {
        // Errors that reach no observer land in this list instead of going through RxJava's
        // default handling.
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
        // Passing null restores RxJava's default error handling.
        RxJavaPlugins.setErrorHandler(null);
        // The server is shared, so the bad-signature flag is reset for later tests.
        server.state().setBadCaSignature(false);
        LTSDK.clean(context).blockingFirst();
    }

    private static TestObserver<Boolean> check(TASK task, String endpoint) throws InterruptedException {
        // Waits up to 10 seconds and fails the test if the check has not ended by then.
        TestObserver<Boolean> observer = LTCAManager.getInstance().checkCAReady(task, endpoint).test();
        assertTrue(observer.await(10, TimeUnit.SECONDS));
        return observer;
    }

    @Test
    public void theCAIsDownloadedAndVerified() throws Exception {
        check(TASK.PIX, "ltpix-peer").assertResult(true);

        // The verified CA is kept as LTSDK/CA/stubca.der, and its downloaded zip is deleted.
        assertTrue(new File(context.getFilesDir(), "LTSDK/CA/stubca.der").exists());
        assertFalse(new File(context.getFilesDir(), "LTSDK/DeviceID/stubca.zip").exists());
    }

    @Test
    public void aCAWithABadSignatureStaysRefused() throws Exception {
        server.state().setBadCaSignature(true);

        check(TASK.PIX, "ltpix-peer").assertError(Throwable.class);
        // A second call must fail as well, because a refused CA is not kept as ready.
        check(TASK.PIX, "ltpix-peer").assertError(Throwable.class);

        assertFalse(new File(context.getFilesDir(), "LTSDK/CA/stubca.der").exists());
    }

    @Test
    public void aFailedCACheckOfInitRaisesNothing() throws Exception {
        // a check of the same endpoint ends together with init's own
        check(TASK.APP, "otherbrand").assertError(Throwable.class);

        // The check's failure must reach only its own observer; nothing may go to the global
        // handler.
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void withoutANetworkTheCheckFails() throws Exception {
        // From here on, the shadow reports no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        check(TASK.PIX, "ltpix-peer").assertError(Throwable.class);
    }

    @Test
    public void archivesAreUnpackedIntoTheirFolderAndACutOneFails() throws Exception {
        File zip = new File(context.getCacheDir(), "certs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry and one file inside it, because the unpack code must handle both.
            out.putNextEntry(new ZipEntry("certs/"));
            out.putNextEntry(new ZipEntry("certs/a.der"));
            out.write("der".getBytes());
        }
        File folder = new File(context.getFilesDir(), "unpacked");

        Unzip.unZipFile(context, zip, folder.getPath());
        // unzip takes one entry by name and writes it flat into the target folder as a.der.
        Unzip.unzip(zip.getPath(), "certs/a.der", context.getCacheDir().getPath());

        assertTrue(new File(folder, "certs/a.der").exists());
        assertTrue(new File(context.getCacheDir(), "a.der").exists());
        File cut = new File(context.getCacheDir(), "cut.zip");
        // A truncated copy of the archive must make unZipFile throw IOException.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 33));
        assertThrows(IOException.class, () -> Unzip.unZipFile(context, cut, folder.getPath()));
    }
}
