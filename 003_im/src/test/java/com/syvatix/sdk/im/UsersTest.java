/*
 * Runs alice's user helper against the test server. It covers her nickname and avatar, profile and
 * phone-number lookups, this device's notify settings, push token, mute and preview, plus-menu
 * listing and download, account revocation and the capability query, and ends with two of the Rx
 * wrappers. Most tests compare the reply with the server state afterwards, and myDeviceNotify
 * rereads this device's settings after each change. Bob logs in only where his device or his
 * pushed events matter.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syvatix.sdk.im.extension.rx.LTUserHelperKtKt;
import com.syvatix.sdk.im.message.LTCapability;
import com.syvatix.sdk.im.message.LTQueryCapabilityResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse;
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse;
import com.syvatix.sdk.im.users.LTDownloadPlusMenuResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTPlusMenuInfo;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.im.users.LTUserDeviceMuteResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifyPreviewResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifySoundResponse;
import com.syvatix.sdk.im.users.LTUserHelper;
import com.syvatix.sdk.im.users.LTUserNotifyData;
import com.syvatix.sdk.im.users.LTUserProfileFileResponse;
import com.syvatix.sdk.im.users.LTUserPushTokenResponse;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.user.LTUserManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** U1-U12 and the user Rx wrappers: alice's profile, devices, menus and accounts through her user helper. */
public class UsersTest extends UsersBase {

    private LTUserHelper users() {
        return im.getUserHelper();
    }

    /**
     * Reads back this device's notify data, so a test can see what a setting call actually
     * changed.
     */
    private LTUserNotifyData myDeviceNotify() throws Exception {
        Answer<LTQueryUserDeviceNotifyResponse> read = new Answer<LTQueryUserDeviceNotifyResponse>() { };
        users().queryDeviceNotify(transID(), read);
        return read.next().getNotifyData();
    }

    @Test
    public void u1MyNicknameIsSetAndToldToTheOthers() throws Exception {
        loginBob();
        Answer<LTSetUserProfileResponse> set = new Answer<LTSetUserProfileResponse>() { };
        users().setUserNickname(transID(), "Alice A.", set);

        // The reply carries the new profile. Bob, logged in first, hears the change as a
        // ModifyUserProfile event from alice.
        assertEquals("Alice A.", set.next().getUserProfile().get("nickname"));
        LTModifyUserProfileResponse told = (LTModifyUserProfileResponse) bobHeard();
        assertEquals("alice", told.getSenderID());
        assertEquals("Alice A.", told.getUserProfile().get("nickname"));
        assertEquals("Alice A.", server.users().profile("alice").get("nickname"));
    }

    /**
     * Passes this response type's status getter and transfer-result getter to the general
     * profileChanged overload.
     */
    private static LTUserProfileFileResponse profileChanged(Answer<LTUserProfileFileResponse> results) throws Exception {
        return profileChanged(results, LTUserProfileFileResponse::getFileMessageStatus, LTUserProfileFileResponse::getFileTransferResults);
    }

    @Test
    public void u2MyAvatarIsUploadedAndDeleted() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});

        Answer<LTUserProfileFileResponse> set = new Answer<LTUserProfileFileResponse>() { };
        users().setUserAvatar(transID(), Uri.fromFile(photo), set);
        LTUserProfileFileResponse response = profileChanged(set);

        LTFileInfo avatar = (LTFileInfo) response.getUserProfile().get("profileImageFileInfo");
        // The avatar is stored under the user ID with the local extension kept, so photo.jpg
        // becomes "alice.jpg".
        assertEquals("alice.jpg", avatar.getFilename());
        assertEquals(LTStorageManager.StorageStatus.UPLOAD_DONE, response.getFileTransferResults().get(0).getStatus());
        assertTrue(avatarStored("alice"));
        // The profileID in the reply matches the one the server now holds.
        assertEquals(response.getUserProfile().get("profileID"), server.users().profile("alice").get("profileID"));

        Answer<LTUserProfileFileResponse> deleted = new Answer<LTUserProfileFileResponse>() { };
        users().deleteUserAvatar(transID(), avatar, deleted);
        // Deleting takes the file info from the set reply. The result reports DELETE_DONE, the
        // stored object is gone and profileID is cleared to an empty string.
        assertEquals(LTStorageManager.StorageStatus.DELETE_DONE, profileChanged(deleted).getFileTransferResults().get(0).getStatus());
        assertFalse(avatarStored("alice"));
        assertEquals("", server.users().profile("alice").get("profileID"));

        Answer<LTUserProfileFileResponse> missing = new Answer<LTUserProfileFileResponse>() { };
        users().setUserAvatar(transID(), Uri.fromFile(new File(context.getCacheDir(), "gone.jpg")), missing);
        // The test checks only that an error arrives, not which error.
        missing.error();
    }

    @Test
    public void u3ProfilesByUserIDsAndPhoneNumbers() throws Exception {
        Answer<LTQueryUserProfileResponse> query = new Answer<LTQueryUserProfileResponse>() { };
        // Bob is asked for by user ID and carol by phone number, and the reply holds both, bob
        // first.
        users().queryUserProfile(transID(), Set.of("bob"), Set.of("886912000003"), null, query);

        List<Map<String, Object>> profiles = query.next().getUsers();
        assertEquals(List.of("bob", "carol"), profiles.stream().map(p -> p.get("userID")).toList());
        assertEquals("886912000002", profiles.get(0).get("phoneNumber"));
    }

    @Test
    public void u4PhoneNumbersAndUserIDsMapBothWays() throws Exception {
        Answer<LTQueryUserDataResponse> ids = new Answer<LTQueryUserDataResponse>() { };
        // Of the two numbers, only the known one maps; the other is absent from the result map.
        users().queryUserID(transID(), Set.of("886912000002", "886900000000"), null, ids);
        assertEquals(Map.of("886912000002", "bob"), ids.next().getResult());

        Answer<LTQueryUserDataResponse> phones = new Answer<LTQueryUserDataResponse>() { };
        users().queryPhoneNumber(transID(), Set.of("carol"), phones);
        assertEquals(Map.of("carol", "886912000003"), phones.next().getResult());
    }

    @Test
    public void u5TheNotifySettingsAreThoseOfThisDevice() throws Exception {
        Answer<LTUserDeviceNotifySoundResponse> bobsSound = new Answer<LTUserDeviceNotifySoundResponse>() { };
        // Bob changes his own device's sound first, so the read below shows that alice's device
        // data is kept apart from his.
        loginBob().getUserHelper().setDeviceNotifySound(transID(), 2, "bobs-tone", bobsSound);
        bobsSound.next();

        LTUserNotifyData mine = myDeviceNotify();
        assertEquals("device-alice", mine.getDeviceID());
        // Alice's device keeps its own sound despite bob's change, and the server holds bob's
        // sound under device-bob.
        assertNotEquals("bobs-tone", mine.getSoundID());
        assertEquals("bobs-tone", server.users().device("bob", "device-bob").get("soundID"));
    }

    @Test
    public void u6PushTokenIsSetAndSentAgainAfterLogin() throws Exception {
        Answer<LTUserPushTokenResponse> set = new Answer<LTUserPushTokenResponse>() { };
        users().setUserPushToken(transID(), "token-alice", set);
        set.next();
        assertEquals("token-alice", server.users().device("alice", "device-alice").get("pushKey"));
        assertEquals(2L, server.users().device("alice", "device-alice").get("os"));
        // A nonzero notify token time records that the token reached the IM server.
        assertNotEquals(0L, (long) LTUserManager.getInstance().getUserEntity("alice").getNotifyTokenTime());

        // a token not yet sent to the IM server (no time) goes with the next login
        LTUserManager.getInstance().updateNotifyToken("bob", "token-bob", 0L);
        loginBob();
        // The token goes out after the login rather than within it, so the test waits for it to
        // appear on the server.
        await(() -> "token-bob".equals(server.users().device("bob", "device-bob").get("pushKey")));
    }

    @Test
    public void u7DeviceMuteIsSetAndLifted() throws Exception {
        Answer<LTUserDeviceMuteResponse> mute = new Answer<LTUserDeviceMuteResponse>() { };
        // The mute end time 1_900_000_000_000 comes back unchanged as muteTo.
        users().setUserDeviceMute(transID(), true, 1_900_000_000_000L, mute);
        mute.next();
        LTUserNotifyData muted = myDeviceNotify();
        assertTrue(muted.isMuteAll());
        assertEquals(Long.valueOf(1_900_000_000_000L), muted.getMuteTo());

        Answer<LTUserDeviceMuteResponse> lift = new Answer<LTUserDeviceMuteResponse>() { };
        // Lifting the mute passes false with no end time.
        users().setUserDeviceMute(transID(), false, null, lift);
        lift.next();
        assertFalse(myDeviceNotify().isMuteAll());
    }

    @Test
    public void u8NotifySoundIsSet() throws Exception {
        Answer<LTUserDeviceNotifySoundResponse> set = new Answer<LTUserDeviceNotifySoundResponse>() { };
        users().setDeviceNotifySound(transID(), 1, "chime", set);
        set.next();

        // The sound type 1 and the sound ID "chime" must both read back unchanged.
        LTUserNotifyData sound = myDeviceNotify();
        assertEquals(1, sound.getSoundType());
        assertEquals("chime", sound.getSoundID());
    }

    @Test
    public void u9NotifyPreviewHidesSenderAndContent() throws Exception {
        Answer<LTUserDeviceNotifyPreviewResponse> set = new Answer<LTUserDeviceNotifyPreviewResponse>() { };
        // True hides the sender and false leaves the content shown.
        users().SetUserDeviceNotifyPreview(transID(), true, false, set);
        set.next();

        LTUserNotifyData preview = myDeviceNotify();
        assertTrue(preview.isHidingSender());
        assertFalse(preview.isHidingContent());
    }

    @Test
    public void u10PlusMenusAreListedAndDownloaded() throws Exception {
        Answer<LTQueryPlusMenuListResponse> list = new Answer<LTQueryPlusMenuListResponse>() { };
        users().queryPlusMenuList(transID(), 2, list);
        List<LTPlusMenuInfo> menus = list.next().getMenuInfos();
        String first = menus.get(0).getPlusMenuID();
        // The server lists two menus here, and the first one's ID is downloaded next.
        assertEquals(2, menus.size());

        Answer<LTDownloadPlusMenuResponse> download = new Answer<LTDownloadPlusMenuResponse>() { };
        users().downloadPlusMenu(transID(), first, download);
        assertEquals(first, download.next().getMenuInfo().getPlusMenuID());

        Answer<LTDownloadPlusMenuResponse> unknown = new Answer<LTDownloadPlusMenuResponse>() { };
        users().downloadPlusMenu(transID(), "no-such-menu", unknown);
        // An unknown menu ID ends in an error with code 404.
        assertEquals(404, unknown.error().getCode());
    }

    @Test
    public void u11MyBoundAccountIsRevokedAndKickedButNoOtherAccount() throws Exception {
        loginBob();
        Answer<LTIQResponse> revoke = new Answer<LTIQResponse>() { };
        // Revokes bob, who is bound to alice; he is then disconnected and marked revoked on the
        // server.
        users().revokeUserAccount(transID(), Set.of("bob"), true, true, revoke);
        revoke.next();
        // bobHeard() returns this string for the Disconnected event.
        assertEquals("disconnected bob", bobHeard());
        assertTrue(server.users().isRevoked("bob"));

        Answer<LTIQResponse> foreign = new Answer<LTIQResponse>() { };
        users().revokeUserAccount(transID(), Set.of("carol"), true, true, foreign);
        // Carol is not alice's bound account, so the revoke is refused with 403 and carol stays
        // unrevoked.
        assertEquals(403, foreign.error().getCode());
        assertFalse(server.users().isRevoked("carol"));
    }

    @Test
    public void u12ServerCapability() throws Exception {
        Answer<LTQueryCapabilityResponse> capability = new Answer<LTQueryCapabilityResponse>() { };
        users().queryCapability(transID(), capability);

        // The test server reports support for the message attribute capability.
        assertTrue(capability.next().getCapabilityInfo().supportCapability(LTCapability.CAPABILITY_MESSAGE_ATTRIBUTE));
    }

    @Test
    public void userRxWrappers() throws Exception {
        // The Rx wrapper returns an Observable, and blockingFirst takes its one reply.
        LTSetUserProfileResponse set = LTUserHelperKtKt.setUserNickname(users(), transID(), "Ally").blockingFirst();
        assertEquals("Ally", set.getUserProfile().get("nickname"));

        LTQueryUserProfileResponse query = LTUserHelperKtKt.queryUserProfile(users(), transID(), Set.of("alice"), null, null).blockingFirst();
        // Querying alice's own ID shows the nickname just set.
        assertEquals("Ally", query.getUsers().get(0).get("nickname"));
    }
}
