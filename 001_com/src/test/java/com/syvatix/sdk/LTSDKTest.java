/*
 * Covers LTSDK start-up behind the licence and the parts that need no backend request. Each test
 * seeds cached credentials and users through BehindLicence.putCredentials, built with
 * credentials() and user(), and then calls BehindLicence.init against the Backend URL. It then
 * inspects what init sets up: LTUserManager, the managers and their access checks, the folder and
 * version migration, the foreground flag and the PIX user check. clean() tears the SDK down after
 * each test, and the permission test also does so midway to start again as another user.
 */
package com.syvatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Init behind the licence and what needs no backend call: managers and their gates, version migration,
 * foreground state, PIX users.
 */
@RunWith(RobolectricTestRunner.class)
public class LTSDKTest {

    /**
     * Every credential and user points at this one URL, so init and any requests all reach the
     * same server.
     */
    private static final String SERVER = Backend.url();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * IM access is always on, while storage and call access are given by the caller. As the
     * permission test shows, these two flags decide which manager lookups throw
     * LTNoPermissionException.
     */
    static Map<String, Object> credentials(boolean storageAccess, boolean callAccess) {
        Map<String, Object> values = new HashMap<>();
        values.put("brandID", "b1");
        values.put("baseEndpoint", SERVER);
        values.put("clientID", "api");
        values.put("clientSecret", "secret");
        values.put("imAccess", true);
        values.put("sTuneAccess", storageAccess);
        values.put("callAccess", callAccess);
        return values;
    }

    /**
     * The uuid is "uuid-" plus the ID, so it matches the uuid that the tests pass to init. The
     * XMPP server decides whether isPixUser holds for this user.
     */
    static UserEntity user(String userID, String xmppServer) {
        UserEntity user = new UserEntity();
        user.setUserID(userID);
        user.setUuid("uuid-" + userID);
        user.setAccountSrc("1");
        user.setXmppServer(xmppServer);
        user.setStorageApiServer(SERVER);
        return user;
    }

    @After
    public void clean() {
        LTSDK.clean(context).blockingFirst();
    }

    @Test
    public void initBehindLicenceUsesCachedCredentialsAndLoadsUsers() throws Exception {
        BehindLicence.putCredentials(context, credentials(true, false), 0, user("alice", "im.example.test"));

        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));

        assertNotNull(LTUserManager.getInstance().getUserEntity("alice"));
        // Initialising as alice makes her the main user.
        assertEquals("alice", LTSDK.getMainUserID());
    }

    @Test
    public void staleCredentialsAreKeptWhenTheLicenceCheckFails() {
        // Two days, rather than the 0 used elsewhere, makes these cached credentials stale. Init
        // must still succeed when the licence check against the server fails.
        BehindLicence.putCredentials(context, credentials(true, false), TimeUnit.DAYS.toMillis(2), user("alice", "im.example.test"));

        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));
    }

    @Test
    public void storageManagerNeedsStorageAccessAndCallManagerNeedsCallAccess() throws Exception {
        BehindLicence.putCredentials(context, credentials(true, false), 0, user("alice", "im.example.test"));
        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));

        LTStorageManager storage = LTSDK.getInstance().getStorageManager("alice");
        // A second lookup returns the same instance, so managers are kept per user.
        assertSame(storage, LTSDK.getInstance().getStorageManager("alice"));
        try {
            // callAccess was false, so even asking for the call manager throws.
            LTSDK.getInstance().getCallCenterManager();
            fail("call manager without call access");
        } catch (LTNoPermissionException expected) {
        }
        try {
            // An ID with no loaded user is refused the same way as a missing access right.
            LTSDK.getInstance().getStorageManager("nobody");
            fail("storage manager for an unknown user");
        } catch (LTNoPermissionException expected) {
        }

        // Tears down midway so that init can run again as bob, this time without storage access.
        LTSDK.clean(context).blockingFirst();
        BehindLicence.putCredentials(context, credentials(false, false), 0, user("bob", "im.example.test"));
        assertTrue(BehindLicence.init(context, SERVER, "bob", "uuid-bob"));
        try {
            LTSDK.getInstance().getStorageManager("bob");
            fail("storage manager without storage access");
        } catch (LTNoPermissionException expected) {
        }
    }

    @Test
    public void initMovesTheOldCAFolderOnceAndStoresTheVersion() throws Exception {
        // A file sits under the old JKSDK/CA folder and no version is stored. Init must move the
        // file to LTSDK/CA, remove JKSDK and record the current version.
        File oldCA = new File(context.getFilesDir(), "JKSDK/CA/old.der");
        oldCA.getParentFile().mkdirs();
        Files.write(oldCA.toPath(), new byte[]{1, 2, 3});
        BehindLicence.putCredentials(context, credentials(true, false), 0, user("alice", "im.example.test"));

        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));

        assertTrue(new File(context.getFilesDir(), "LTSDK/CA/old.der").exists());
        assertFalse(new File(context.getFilesDir(), "JKSDK").exists());
        assertEquals("5.2.2", LTSetting.getInstance().getVersion());
    }

    @Test
    public void aVersionFromAfterTheMoveKeepsTheOldFolder() throws Exception {
        File oldCA = new File(context.getFilesDir(), "JKSDK/CA/old.der");
        oldCA.getParentFile().mkdirs();
        Files.write(oldCA.toPath(), new byte[]{1});
        BehindLicence.putCredentials(context, credentials(true, false), 0, user("alice", "im.example.test"));
        // commit writes synchronously, so init already sees version 5.1.6 stored and leaves the
        // old folder where it is.
        context.getSharedPreferences("LTSetting", Context.MODE_PRIVATE).edit().putString("version", "5.1.6").commit();

        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));

        assertTrue(oldCA.exists());
        // The stored version is still raised to the current one.
        assertEquals("5.2.2", LTSetting.getInstance().getVersion());
    }

    @Test
    public void lifecycleOfTheAppSetsForeground() throws Exception {
        BehindLicence.putCredentials(context, credentials(true, false), 0, user("alice", "im.example.test"));
        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));
        // A minimal LifecycleOwner whose registry the test drives directly.
        LifecycleOwner app = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // LTSDK is itself a lifecycle observer.
        app.getLifecycle().addObserver(LTSDK.getInstance());

        ((LifecycleRegistry) app.getLifecycle()).setCurrentState(Lifecycle.State.STARTED);
        // Reaching STARTED dispatches ON_START, which sets foreground.
        assertTrue(LTSDK.getInstance().isForeground());
        ((LifecycleRegistry) app.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // Dropping back to CREATED dispatches ON_STOP, which clears it.
        assertFalse(LTSDK.getInstance().isForeground());
    }

    @Test
    public void pixUsersAreThoseOnAnLtpixServer() throws Exception {
        // pat's XMPP server is an ltpix host, while alice's is an ordinary one.
        BehindLicence.putCredentials(context, credentials(true, false), 0,
                user("alice", "im.example.test"), user("pat", "ltpix.example.test"));
        assertTrue(BehindLicence.init(context, SERVER, "alice", "uuid-alice"));

        assertTrue(LTSDK.isPixUser("pat"));
        assertFalse(LTSDK.isPixUser("alice"));
        try {
            // Asking about a user who was not loaded throws rather than returning false.
            LTSDK.isPixUser("nobody");
            fail("unknown user");
        } catch (LTNoPermissionException expected) {
        }
    }
}
