/*
 * Exercises LTStorageManager and AccessTokenManager against the stub server, with every test
 * initialising as alice and loading users first. Actions are built with createUploadFileAction or
 * the local action() helper and run through run(), which records each progress state the manager
 * reports. The tests read server state directly to check stored objects. They also change it to
 * force token expiry, chunked downloads and refused requests. clean() turns chunking back off and
 * resets the SDK.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.http.manager.AccessTokenManager;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.storage.LTStorageAction;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.storage.LTStorageManager.StorageStatus;
import com.syvatix.sdk.storage.LTStorageResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import stubserver.StubServer;

/**
 * Storage (links, upload, download, delete with progress) and the per-user access token it rides
 * on, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The key under which the server stores the uploaded hello.txt. The link test expects the
     * server URL followed by this path.
     */
    private static final String OBJECT = "/objects/127.0.0.1/stune-client-01/docs/hello.txt";

    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = Backend.server();
    /**
     * Filled by run() with one "STATUS loaded/total" entry per emission of the action's result.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void initAsAlice() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        LTSDK.getInstance().getUsers().blockingFirst();
    }

    @After
    public void clean() {
        server.state().setChunkedObjects(false);
        LTSDK.clean(context).blockingFirst();
    }

    /**
     * Builds an action on docs/hello.txt with a fresh random id, where the type picks the
     * operation. As the tests show, type 2 gets a link, type 4 downloads into file and type 5
     * deletes.
     */
    private static LTStorageAction action(int type, File file) {
        return LTStorageAction.builder().id(UUID.randomUUID().toString()).actionType(type)
                .remotePath("docs").fileName("hello.txt").contentType("text/plain").file(file).build();
    }

    /** Runs one action as callers do; its result, after each state it went through in statuses. */
    private LTStorageResult run(LTStorageManager storage, LTStorageAction action) {
        statuses.clear();
        // execute emits the whole result list each time it changes, and with one action get(0) is
        // this action. The list passed in is a mutable ArrayList, and a run stuck for 10 s fails
        // instead of hanging the test.
        return storage.execute(new ArrayList<>(List.of(action)))
                .doOnNext(results -> statuses.add(results.get(0).getStatus() + " " + results.get(0).getLoadingBytes() + "/" + results.get(0).getTotalLength()))
                .timeout(10, TimeUnit.SECONDS).blockingLast().get(0);
    }

    private static String errorBody(Observable<?> request) throws Exception {
        TestObserver<?> observer = request.test();
        assertTrue(observer.await(10, TimeUnit.SECONDS));
        // A refused request ends with Retrofit's HttpException, and the text of its response body
        // is returned for the caller to check.
        return ((HttpException) observer.errors().get(0)).response().errorBody().string();
    }

    @Test
    public void filesAreUploadedLinkedDownloadedAndDeletedWithProgress() throws Exception {
        LTStorageManager storage = LTSDK.getInstance().getStorageManager("alice");
        File file = new File(context.getCacheDir(), "hello.txt");
        Files.write(file.toPath(), "hello storage".getBytes(StandardCharsets.UTF_8));

        LTStorageAction upload = LTStorageAction.createUploadFileAction("docs", "hello.txt", "text/plain", file, "stune-main", 30);
        assertEquals(StorageStatus.UPLOAD_DONE, run(storage, upload).getStatus());
        // "hello storage" is 13 bytes, so the final upload progress reads 13/13.
        assertTrue(statuses.contains("UPLOAD_LOADING 13/13"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.state().objects().get(OBJECT).data);

        LTStorageResult link = run(storage, action(2, null));
        assertEquals(StorageStatus.GET_LINK_DONE, link.getStatus());
        assertEquals(Backend.url() + OBJECT, link.getLink());

        File copy = new File(context.getFilesDir(), "downloads/hello.txt");
        assertEquals(StorageStatus.DOWNLOAD_DONE, run(storage, action(4, copy)).getStatus());
        assertTrue(statuses.contains("DOWNLOAD_LOADING 13/13"));
        assertEquals("hello storage", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        assertEquals(StorageStatus.DELETE_DONE, run(storage, action(5, null)).getStatus());
        assertFalse(server.state().objects().containsKey(OBJECT));
    }

    @Test
    public void theAccessTokenIsCachedInTableUserAndFetchedAgainNearExpiry() {
        AccessTokenManager tokens = new AccessTokenManager("alice");
        String nearExpiry;
        try {
            server.state().setTokenLifetimeSeconds(300);
            // With a 300 s lifetime the token is already near expiry when it arrives, so the next
            // getToken fetches a new one.
            nearExpiry = tokens.getToken().blockingFirst();
        } finally {
            // Restored at once, so the refetched token lives an hour.
            server.state().setTokenLifetimeSeconds(3600);
        }

        String token = tokens.getToken().blockingFirst();

        assertNotEquals(nearExpiry, token);
        // A new manager for alice returns the same token, and the next line finds that token
        // stored in her user row.
        assertEquals(token, new AccessTokenManager("alice").getToken().blockingFirst());
        assertEquals(token, LTDBCipherHelper.getInstance().getDatabase().getUserDao().getUser("alice").blockingGet().getAccessToken());
    }

    @Test
    public void aDownloadOfUnknownLengthIsDone() throws Exception {
        LTStorageManager storage = LTSDK.getInstance().getStorageManager("alice");
        File file = new File(context.getCacheDir(), "hello.txt");
        Files.write(file.toPath(), "hello storage".getBytes(StandardCharsets.UTF_8));
        run(storage, LTStorageAction.createUploadFileAction("docs", "hello.txt", "text/plain", file, "stune-main", 30));
        // From here on, the server sends objects without a length, so the download has no total to
        // report but must still finish.
        server.state().setChunkedObjects(true);

        File copy = new File(context.getFilesDir(), "downloads/hello.txt");
        assertEquals(StorageStatus.DOWNLOAD_DONE, run(storage, action(4, copy)).getStatus());
        assertEquals("hello storage", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void batchesLeftAfterTheirFirstResultFreeTheirSlot() throws Exception {
        LTStorageManager storage = LTSDK.getInstance().getStorageManager("alice");
        for (int i = 0; i < 5; i++) {
            // blockingFirst takes the first result of each batch and then disposes it. If such
            // abandoned batches kept their slot, the run below would not complete within run's
            // timeout.
            storage.execute(new ArrayList<>(List.of(action(2, null)))).blockingFirst();
        }

        assertEquals(StorageStatus.GET_LINK_DONE, run(storage, action(2, null)).getStatus());
    }

    @Test
    public void refusedRequestsKeepTheirErrorBody() throws Exception {
        LTStorageManager storage = LTSDK.getInstance().getStorageManager("alice");
        run(storage, action(2, null));
        // After one successful run, the storage client ID is changed so that the server refuses
        // the requests that follow.
        LTCredentialManager.getInstance().getCredentials().setSTuneClientID("another-client");

        assertTrue(errorBody(storage.execute(new ArrayList<>(List.of(action(2, null))))).contains("Unauthorized"));
        // A token request for bob is refused too, and both errors carry the server's text.
        assertTrue(errorBody(new AccessTokenManager("bob").getToken()).contains("Unauthorized"));
    }
}
