package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syvatix.sdk.im.extension.rx.LTUserHelperKtKt;
import com.syvatix.sdk.im.message.LTCapability;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTFileTransferResult;
import com.syvatix.sdk.im.message.LTQueryCapabilityResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse;
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse;
import com.syvatix.sdk.im.users.LTDownloadPlusMenuResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.im.users.LTUserDeviceMuteResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifyPreviewResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifySoundResponse;
import com.syvatix.sdk.im.users.LTUserHelper;
import com.syvatix.sdk.im.users.LTUserNotifyData;
import com.syvatix.sdk.im.users.LTUserProfileFileResponse;
import com.syvatix.sdk.im.users.LTUserPushTokenResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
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

    /** The next result of the query, failing on an error. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Answer<T> answer) throws Exception {
        Object result = answer.get();
        if (result instanceof LTErrorInfo) {
            throw new AssertionError(((LTErrorInfo) result).getErrorMessage());
        }
        return (T) result;
    }

    private LTUserNotifyData myDeviceNotify() throws Exception {
        Answer<LTQueryUserDeviceNotifyResponse> read = new Answer<>();
        users().queryDeviceNotify(transID(), read);
        return answer(read).getNotifyData();
    }

    @Test
    public void u1MyNicknameIsSetAndToldToTheOthers() throws Exception {
        loginBob();
        Results<LTSetUserProfileResponse> set = new Results<>();
        users().setUserNickname(transID(), "Alice A.", new LTCallbackResultListener<LTSetUserProfileResponse>() {
            @Override
            public void onResult(LTSetUserProfileResponse result) {
                set.onResult(result);
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                set.onError(errorInfo);
            }
        });

        assertEquals("Alice A.", set.next().getUserProfile().get("nickname"));
        LTModifyUserProfileResponse told = (LTModifyUserProfileResponse) bobHeard();
        assertEquals("alice", told.getSenderID());
        assertEquals("Alice A.", told.getUserProfile().get("nickname"));
        assertEquals("Alice A.", server.users().profile("alice").get("nickname"));
    }

    /** Upload progress comes as STATUS_FILE results (a failed transfer fails); the profile change ends it. */
    private static LTUserProfileFileResponse profileChanged(Results<LTUserProfileFileResponse> results) throws Exception {
        while (true) {
            LTUserProfileFileResponse response = results.next();
            if (response.getFileMessageStatus() == LTFileMessageStatus.STATUS_MESSAGE) {
                return response;
            }
            for (LTFileTransferResult transfer : response.getFileTransferResults()) {
                assertFalse(transfer.getStatus().name(), transfer.getStatus().name().endsWith("_FAIL"));
            }
        }
    }

    private boolean avatarStored() {
        return server.state().objects().keySet().stream().anyMatch(path -> path.endsWith("/Channel/Profile/alice/alice.jpg"));
    }

    @Test
    public void u2MyAvatarIsUploadedAndDeleted() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});

        Results<LTUserProfileFileResponse> set = new Results<>();
        users().setUserAvatar(transID(), Uri.fromFile(photo), set);
        LTUserProfileFileResponse response = profileChanged(set);

        LTFileInfo avatar = (LTFileInfo) response.getUserProfile().get("profileImageFileInfo");
        assertEquals("alice.jpg", avatar.getFilename());
        assertEquals(LTStorageManager.StorageStatus.UPLOAD_DONE, response.getFileTransferResults().get(0).getStatus());
        assertTrue(avatarStored());
        assertEquals(response.getUserProfile().get("profileID"), server.users().profile("alice").get("profileID"));

        Results<LTUserProfileFileResponse> deleted = new Results<>();
        users().deleteUserAvatar(transID(), avatar, deleted);
        assertEquals(LTStorageManager.StorageStatus.DELETE_DONE, profileChanged(deleted).getFileTransferResults().get(0).getStatus());
        assertFalse(avatarStored());
        assertEquals("", server.users().profile("alice").get("profileID"));
    }

    @Test
    public void u3ProfilesByUserIDsAndPhoneNumbers() throws Exception {
        Answer<LTQueryUserProfileResponse> query = new Answer<>();
        users().queryUserProfile(transID(), Set.of("bob"), Set.of("886912000003"), null, query);

        List<Map<String, Object>> profiles = answer(query).getUsers();
        assertEquals(List.of("bob", "carol"), profiles.stream().map(p -> p.get("userID")).toList());
        assertEquals("886912000002", profiles.get(0).get("phoneNumber"));
    }

    @Test
    public void u4PhoneNumbersAndUserIDsMapBothWays() throws Exception {
        Answer<LTQueryUserDataResponse> ids = new Answer<>();
        users().queryUserID(transID(), Set.of("886912000002", "886900000000"), null, ids);
        assertEquals(Map.of("886912000002", "bob"), answer(ids).getResult());

        Answer<LTQueryUserDataResponse> phones = new Answer<>();
        users().queryPhoneNumber(transID(), Set.of("carol"), phones);
        assertEquals(Map.of("carol", "886912000003"), answer(phones).getResult());
    }

    @Test
    public void u5TheNotifySettingsAreThoseOfThisDevice() throws Exception {
        Answer<LTUserDeviceNotifySoundResponse> bobsSound = new Answer<>();
        loginBob().getUserHelper().setDeviceNotifySound(transID(), 2, "bobs-tone", bobsSound);
        answer(bobsSound);

        LTUserNotifyData mine = myDeviceNotify();
        assertEquals("device-alice", mine.getDeviceID());
        assertNotEquals("bobs-tone", mine.getSoundID());
        assertEquals("bobs-tone", server.users().device("bob", "device-bob").get("soundID"));
    }

    @Test
    public void u6PushTokenIsSetAndSentAgainAfterLogin() throws Exception {
        Answer<LTUserPushTokenResponse> set = new Answer<>();
        users().setUserPushToken(transID(), "token-alice", set);
        answer(set);
        assertEquals("token-alice", server.users().device("alice", "device-alice").get("pushKey"));
        assertEquals(2L, server.users().device("alice", "device-alice").get("os"));
        assertNotEquals(0L, (long) LTUserManager.getInstance().getUserEntity("alice").getNotifyTokenTime());

        // a token not yet sent to the IM server (no time) goes with the next login
        LTUserManager.getInstance().updateNotifyToken("bob", "token-bob", 0L);
        loginBob();
        await(() -> "token-bob".equals(server.users().device("bob", "device-bob").get("pushKey")));
    }

    @Test
    public void u7DeviceMuteIsSetAndLifted() throws Exception {
        Answer<LTUserDeviceMuteResponse> mute = new Answer<>();
        users().setUserDeviceMute(transID(), true, 1_900_000_000_000L, mute);
        answer(mute);
        LTUserNotifyData muted = myDeviceNotify();
        assertTrue(muted.isMuteAll());
        assertEquals(Long.valueOf(1_900_000_000_000L), muted.getMuteTo());

        Answer<LTUserDeviceMuteResponse> lift = new Answer<>();
        users().setUserDeviceMute(transID(), false, null, lift);
        answer(lift);
        assertFalse(myDeviceNotify().isMuteAll());
    }

    @Test
    public void u8NotifySoundIsSet() throws Exception {
        Answer<LTUserDeviceNotifySoundResponse> set = new Answer<>();
        users().setDeviceNotifySound(transID(), 1, "chime", set);
        answer(set);

        LTUserNotifyData sound = myDeviceNotify();
        assertEquals(1, sound.getSoundType());
        assertEquals("chime", sound.getSoundID());
    }

    @Test
    public void u9NotifyPreviewHidesSenderAndContent() throws Exception {
        Answer<LTUserDeviceNotifyPreviewResponse> set = new Answer<>();
        users().SetUserDeviceNotifyPreview(transID(), true, false, set);
        answer(set);

        LTUserNotifyData preview = myDeviceNotify();
        assertTrue(preview.isHidingSender());
        assertFalse(preview.isHidingContent());
    }

    @Test
    public void u10PlusMenusAreListedAndDownloaded() throws Exception {
        Answer<LTQueryPlusMenuListResponse> list = new Answer<>();
        users().queryPlusMenuList(transID(), 2, list);
        String first = answer(list).getMenuInfos().get(0).getPlusMenuID();
        assertEquals(2, answer(list).getMenuInfos().size());

        Answer<LTDownloadPlusMenuResponse> download = new Answer<>();
        users().downloadPlusMenu(transID(), first, download);
        assertEquals(first, answer(download).getMenuInfo().getPlusMenuID());

        Answer<LTDownloadPlusMenuResponse> unknown = new Answer<>();
        users().downloadPlusMenu(transID(), "no-such-menu", unknown);
        assertEquals(404, ((LTErrorInfo) unknown.get()).getCode());
    }

    @Test
    public void u11MyBoundAccountIsRevokedAndKickedButNoOtherAccount() throws Exception {
        loginBob();
        Answer<LTIQResponse> revoke = new Answer<>();
        users().revokeUserAccount(transID(), Set.of("bob"), true, true, revoke);
        answer(revoke);
        assertEquals("disconnected bob", bobHeard());
        assertTrue(server.users().isRevoked("bob"));

        Answer<LTIQResponse> foreign = new Answer<>();
        users().revokeUserAccount(transID(), Set.of("carol"), true, true, foreign);
        assertEquals(403, ((LTErrorInfo) foreign.get()).getCode());
        assertFalse(server.users().isRevoked("carol"));
    }

    @Test
    public void u12ServerCapability() throws Exception {
        Answer<LTQueryCapabilityResponse> capability = new Answer<>();
        users().queryCapability(transID(), capability);

        assertTrue(answer(capability).getCapabilityInfo().supportCapability(LTCapability.CAPABILITY_MESSAGE_ATTRIBUTE));
    }

    @Test
    public void userRxWrappers() throws Exception {
        LTSetUserProfileResponse set = LTUserHelperKtKt.setUserNickname(users(), transID(), "Ally").blockingFirst();
        assertEquals("Ally", set.getUserProfile().get("nickname"));

        LTQueryUserProfileResponse query = LTUserHelperKtKt.queryUserProfile(users(), transID(), Set.of("alice"), null, null).blockingFirst();
        assertEquals("Ally", query.getUsers().get(0).get("nickname"));
    }
}
