/*
 * Robolectric tests that drive LTSDK against the shared StubServer from Backend and check what it
 * returns, stores and reports as errors. Most tests begin with Backend.initBehindLicence, which
 * puts cached credentials in place so that init skips the licence server. Every test ends with
 * LTSDK.clean so the next one starts without a session. Server-side state is changed through
 * server.state() and must be restored, because the server is shared.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.http.response.LTResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.user.LTUser;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.LTUserStatus;
import com.syvatix.sdk.user.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import retrofit2.HttpException;

import stubserver.StubServer;

/**
 * The account jobs against the backend stand-in: init refused by the licence check, clean up, the
 * account's users, users' status and the push key.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StubServer server = Backend.server();

    /**
     * Fails the test if nothing terminates within 10 seconds. It expects the first error to be an
     * LTErrorInfo, so any other error type fails with a ClassCastException, and a completion
     * without an error fails with an index error.
     */
    private static LTErrorInfo error(TestObserver<?> observer) throws InterruptedException {
        assertTrue(observer.await(10, TimeUnit.SECONDS));
        return (LTErrorInfo) observer.errors().get(0);
    }

    @After
    public void clean() {
        // blockingFirst waits for clean to finish, so the next test never sees this test's
        // managers, credentials or database.
        LTSDK.clean(context).blockingFirst();
    }

    @Test
    public void initWithALicenceKeyIsRefusedByTheLicenceServer() throws Exception {
        // No credentials are cached here, so init asks the licence server, which refuses this key.
        LTSDKOptions options = LTSDKOptions.builder().context(context).licenseKey("some-licence-key").url(Backend.url()).build();

        LTErrorInfo error = error(LTSDK.init(options).test());

        assertEquals(LTErrorInfo.ErrorCode.INIT_ERROR, error.getErrorCode());
        assertEquals(4001, error.getCode());
        assertEquals("Invalid license key", error.getErrorMessage());
    }

    @Test
    public void cleanTerminatesTheManagersAndForgetsTheSession() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        // getUsers runs first to fill table User and the user manager, so clean has something to
        // forget.
        LTSDK.getInstance().getUsers().blockingFirst();
        // Kept so the test can show below that a new session builds a new storage manager for the
        // same user.
        Object storage = LTSDK.getInstance().getStorageManager("bob");
        RecordingManager manager = RecordingManager.registerFor("alice");

        assertTrue(LTSDK.clean(context).blockingFirst());

        assertTrue(manager.terminated);
        assertNull(LTUserManager.getInstance().getUserEntity("alice"));
        // assertSame is used because clean must restore the shared Credentials.NULL object itself,
        // not an equal copy.
        assertSame(Credentials.NULL, LTCredentialManager.getInstance().getCredentials());
        // The SDK's database file must be deleted, not just emptied.
        assertFalse(context.getDatabasePath(BehindLicence.DB_NAME).exists());
        // the next session gets managers of its own
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        LTSDK.getInstance().getUsers().blockingFirst();
        assertNotSame(storage, LTSDK.getInstance().getStorageManager("bob"));
    }

    @Test
    public void getUsersFetchesTheAccountAndItsBindsIntoTableUser() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");

        List<LTUser> users = LTSDK.getInstance().getUsers().blockingFirst().getUsers();

        // The main account comes first and its bound account after it.
        assertEquals(List.of("alice", "bob"), users.stream().map(LTUser::getUserID).collect(Collectors.toList()));
        List<UserEntity> rows = LTDBCipherHelper.getInstance().getDatabase().getUserDao().getUsers().blockingGet();
        // The rows are sorted because the order the DAO returns them in is not checked.
        assertEquals(List.of("alice:corp-1", "bob:corp-1"), rows.stream()
                .map(row -> row.getUserID() + ":" + row.getCorpID()).sorted().collect(Collectors.toList()));
        // The stored phone number is in the 886 form.
        assertEquals("886912000001", LTUserManager.getInstance().getUserEntity("alice").getPhoneNumber());
    }

    @Test
    public void userStatusByPhoneNumbersAndBySemiUIDs() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");

        List<LTUserStatus> byPhone = LTSDK.getInstance().getUserStatusWithPhoneNumbers(List.of("886912000001", "886912000003")).blockingFirst();
        List<LTUserStatus> bySemiUID = LTSDK.getInstance().getUserStatusWithSemiUIDs(List.of("886922000002")).blockingFirst();

        // The statuses come back in the same order as the numbers requested.
        assertEquals(List.of("alice", "carol"), byPhone.stream().map(LTUserStatus::getUserID).collect(Collectors.toList()));
        assertTrue(byPhone.stream().allMatch(status -> status.isCanVOIP() && status.isCanIM()));
        assertEquals("bob", bySemiUID.get(0).getUserID());
        assertEquals("886922000002", bySemiUID.get(0).getSemiUID());
    }

    @Test
    public void aStatusWithoutAUserTypeCannotCall() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        // The server is shared, so the finally block restores carol's userType whatever the
        // request does.
        server.state().user("carol").userType = null;
        List<LTUserStatus> statuses;
        try {
            statuses = LTSDK.getInstance().getUserStatusWithPhoneNumbers(List.of("886912000003")).blockingFirst();
        } finally {
            server.state().user("carol").userType = "1";
        }

        // Without a user type, the status cannot call but can still message.
        assertFalse(statuses.get(0).isCanVOIP());
        assertTrue(statuses.get(0).isCanIM());
    }

    @Test
    public void aRefusedRequestKeepsItsErrorBody() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");
        // Changing the in-memory client secret makes the server refuse the request.
        LTCredentialManager.getInstance().getCredentials().setClientSecret("another-secret");

        TestObserver<?> observer = LTSDK.getInstance().getUsers().test();

        assertTrue(observer.await(10, TimeUnit.SECONDS));
        // The error here is Retrofit's HttpException, not an LTErrorInfo, so the error helper is
        // not used. Its error body must still be readable.
        assertTrue(((HttpException) observer.errors().get(0)).response().errorBody().string().contains("Unauthorized"));
    }

    @Test
    public void thePushKeyIsRegisteredInBothFormsAndNeedsAUser() throws Exception {
        Backend.initBehindLicence(context, "alice", "uuid-alice-0001");

        // Both overloads are called, and the server records the keys in the order they arrive.
        LTResponse response = LTSDK.getInstance().updateNotificationKey("key-1", true).blockingFirst();
        LTSDK.getInstance().updateNotificationKey("key-2").blockingFirst();

        assertEquals(0, response.getReturnCode());
        assertEquals(List.of("key-1", "key-2"), server.state().pushKeys("alice"));
        // as in a process whose SDK was started without a user
        LTSDK.getInstance().LTuuID = null;
        // Without LTuuID, the call must end in NOT_INITIALIZED, which is checked through the error
        // helper.
        assertEquals(LTErrorInfo.ErrorCode.NOT_INITIALIZED, error(LTSDK.getInstance().updateNotificationKey("key-3", true).test()).getErrorCode());
    }
}
