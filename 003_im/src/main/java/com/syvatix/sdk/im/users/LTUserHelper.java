/*
 * Turns user, profile and device-setting calls into requests sent through the shared LTIMManager,
 * and passes each reply or error on to the caller's listener. Most methods pack their arguments
 * into an attribute map and hand it to sendQuery with a fixed query name, timeout and retry count.
 * Profile changes instead go out as set_user_profile message packets. Setting or deleting an
 * avatar runs in two stages: the file is first sent or deleted through inherited helpers, and the
 * profile is updated only when that stage reports success. The device ID and storage domain come
 * from imManager's current user, so that user must be available before these calls.
 */
package com.syvatix.sdk.im.users;

import android.net.Uri;
import android.util.Pair;

import com.syvatix.sdk.im.BaseAPI;
import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTQueryCapabilityResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse;
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.ExtUtil;
import com.syvatix.sdk.utils.extensions.StringsKt;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

@SuppressWarnings("unchecked")
public class LTUserHelper extends BaseAPI implements LTUserHelperCallback {

    /**
     * Timeout and retry count used by every query except queryUserProfile; units are whatever
     * sendQuery expects.
     */
    private static final int DEFAULT_SEND_MESSAGE_TIMEOUT = 10;
    private static final int DEFAULT_SEND_MESSAGE_RETRY_TIMES = 0;

    /**
     * queryUserProfile alone gets this longer timeout of 30 against the default 10; neither gets
     * retries.
     */
    private static final int DEFAULT_QUERY_USER_PROFILE_TIMEOUT = 30;
    private static final int DEFAULT_QUERY_USER_PROFILE_RETRY_TIMES = 0;

    /**
     * imManager is the field inherited from BaseAPI; every request in this class goes through it,
     * so it must not be null.
     */
    public LTUserHelper(LTIMManager imManager) {
        this.imManager = imManager;
    }

    private void setUserProfile(@NonNull SetUserProfileRequest setUserProfileRequest, @NonNull LTCallbackResultListener<LTSetUserProfileResponse> listener) {
        imManager.sendMessagePacket(Message.Type.set_user_profile, setUserProfileRequest, listener);
    }

    @Override
    public void setUserNickname(String transID, String nickname, LTCallbackResultListener<LTSetUserProfileResponse> listener) {
        SetUserProfileRequest setUserProfileRequest = SetUserProfileRequest
                .builder()
                .transID(transID)
                .nickname(nickname)
                .build();

        imManager.sendMessagePacket(Message.Type.set_user_profile, setUserProfileRequest, listener);
    }

    @Override
    public void setUserAvatar(String transID, Uri avatarUri, LTCallbackResultListener<LTUserProfileFileResponse> listener) {
        // Stage one sends the file. The helper's Pair is read with its first element as a success
        // flag and its second as the list of file transfer results that ends up in every response
        // below.
        sendAvatarFile(getUserID(), avatarUri, new LTCallbackResultListener<Pair>() {
            @Override
            @SneakyThrows
            public void onResult(Pair result) {
                if ((boolean) result.first) {
                    // Stays empty when avatarUri is null, so the profile is then updated with an
                    // empty profileID, as deleteUserAvatar does.
                    String fileDataString = "";
                    if (avatarUri != null) {
                        String tuneClientID = LTCredentialManager.getInstance().getCredentials().getsTuneClientID();
                        String storageDomain = imManager.getImUser().getStorageDomain();
                        File file = new File(avatarUri.getPath());
                        // The stored name is the user ID plus the extension ExtUtil takes from the
                        // local file name, so the local base name is dropped.
                        String fileName = getUserID() + "." + ExtUtil.getExtension(file.getName());
                        LTFileInfo.FileData fileData = LTFileInfo.formatFileDataForProfile(tuneClientID,
                                storageDomain, getUserID(),
                                fileName, System.currentTimeMillis());
                        // The file data is serialized to a JSON string and sent as profileID;
                        // @SneakyThrows lets the mapper's checked exception escape onResult
                        // without a declaration.
                        fileDataString = DataObjectMapper.getInstance().writeValueAsString(fileData);
                    }
                    SetUserProfileRequest setUserProfileRequest = SetUserProfileRequest
                            .builder()
                            .transID(transID)
                            .profileID(fileDataString)
                            .build();
                    // Stage two runs only after a successful transfer, so the profile never points
                    // at a file that failed to send.
                    setUserProfile(setUserProfileRequest, new LTCallbackResultListener<LTSetUserProfileResponse>() {
                        @Override
                        @SneakyThrows
                        public void onResult(LTSetUserProfileResponse profileResponse) {
                            // The LTFileInfo object is taken out before the JSON round trip and
                            // put back afterwards, so the new response holds the same typed object
                            // rather than what the mapper rebuilds from JSON.
                            LTFileInfo fileInfo = (LTFileInfo) profileResponse.userProfile.get("profileImageFileInfo");
                            String json = DataObjectMapper.getInstance().writeValueAsString(profileResponse);
                            // Converts the profile reply into the file response type by writing it
                            // to JSON and reading it back, which copies the fields the two types
                            // share.
                            LTUserProfileFileResponse response = DataObjectMapper.getInstance().readValue(json, LTUserProfileFileResponse.class);
                            response.userProfile.put("profileImageFileInfo", fileInfo);
                            response.setFileMessageStatus(LTFileMessageStatus.STATUS_MESSAGE);
                            // The transfer results from stage one are attached so the caller sees
                            // both stages in one response.
                            response.setFileTransferResults((List) result.second);
                            if (listener != null) {
                                listener.onResult(response);
                            }
                        }

                        @Override
                        public void onError(LTErrorInfo errorInfo) {
                            if (listener != null) {
                                listener.onError(errorInfo);
                            }
                        }
                    });
                } else {
                    // A failed transfer is still reported through onResult, not onError:
                    // STATUS_FILE marks that the file stage failed. The profile is not touched,
                    // and chID and msgContent are empty for the SELF channel.
                    LTUserProfileFileResponse response = LTUserProfileFileResponse
                            .builder()
                            .transID(transID)
                            .chID("")
                            .chType(LTChannelType.SELF)
                            .msgContent("")
                            .fileMessageStatus(LTFileMessageStatus.STATUS_FILE)
                            .fileTransferResults((List) result.second)
                            .build();
                    if (listener != null) {
                        listener.onResult(response);
                    }
                }
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    @Override
    public void deleteUserAvatar(String transID, LTFileInfo fileInfo, LTCallbackResultListener<LTUserProfileFileResponse> listener) {
        // Mirrors setUserAvatar: the stored file is deleted first, and profileID is cleared only
        // if the deletion reports success.
        deleteAvatarFile(getUserID(), fileInfo, new LTCallbackResultListener<Pair>() {
            @Override
            public void onResult(Pair result) {
                if ((boolean) result.first) {
                    SetUserProfileRequest setUserProfileRequest = SetUserProfileRequest
                            .builder()
                            .transID(transID)
                            .profileID("")
                            .build();
                    setUserProfile(setUserProfileRequest, new LTCallbackResultListener<LTSetUserProfileResponse>() {
                        @Override
                        @SneakyThrows
                        public void onResult(LTSetUserProfileResponse profileResponse) {
                            // Same conversion as in setUserAvatar: the typed file info is kept
                            // across the JSON round trip and the deletion results are attached.
                            LTFileInfo fileInfo = (LTFileInfo) profileResponse.userProfile.get("profileImageFileInfo");
                            String json = DataObjectMapper.getInstance().writeValueAsString(profileResponse);
                            LTUserProfileFileResponse response = DataObjectMapper.getInstance().readValue(json, LTUserProfileFileResponse.class);
                            response.userProfile.put("profileImageFileInfo", fileInfo);
                            response.setFileMessageStatus(LTFileMessageStatus.STATUS_MESSAGE);
                            response.setFileTransferResults((List) result.second);
                            if (listener != null) {
                                listener.onResult(response);
                            }
                        }

                        @Override
                        public void onError(LTErrorInfo errorInfo) {
                            if (listener != null) {
                                listener.onError(errorInfo);
                            }
                        }
                    });
                } else {
                    // A failed deletion leaves the profile as it was and reports STATUS_FILE with
                    // the deletion results through onResult.
                    LTUserProfileFileResponse response = LTUserProfileFileResponse
                            .builder()
                            .transID(transID)
                            .chID("")
                            .chType(LTChannelType.SELF)
                            .msgContent("")
                            .fileMessageStatus(LTFileMessageStatus.STATUS_FILE)
                            .fileTransferResults((List) result.second)
                            .build();
                    if (listener != null) {
                        listener.onResult(response);
                    }
                }
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    @Override
    public void queryUserProfile(String transID, Set<String> userIDs, Set<String> phoneNumbers, String brandID, LTCallbackResultListener<LTQueryUserProfileResponse> listener) {
        // A null userIDs or phoneNumbers is left out of the map, so the request carries only the
        // filters given.
        HashMap<String, Object> attrs = new HashMap<>();
        if (userIDs != null) {
            attrs.put("userIDs", userIDs);
        }

        if (phoneNumbers != null) {
            attrs.put("phoneNumbers", phoneNumbers);
        }

        // A null or empty brandID falls back to the brand ID in the stored credentials, so the
        // attribute is always present.
        if (StringsKt.isNullOrEmpty(brandID)) {
            attrs.put("brandID", LTCredentialManager.getInstance().getCredentials().getBrandID());
        } else
            attrs.put("brandID", brandID);

        imManager.sendQuery(IQ.Type.get, "query_user_profile", transID, attrs, DEFAULT_QUERY_USER_PROFILE_TIMEOUT,
                DEFAULT_QUERY_USER_PROFILE_RETRY_TIMES, listener);
    }

    @Override
    public void queryUserID(String transID, Set<String> phoneNumbers, String brandID, LTCallbackResultListener<LTQueryUserDataResponse> listener) {
        HashMap<String, Object> attrs = new HashMap<>();
        // Unlike queryUserProfile, phoneNumbers is put without a null check, so a null set is sent
        // as a null attribute.
        attrs.put("phoneNumbers", phoneNumbers);
        if (StringsKt.isNullOrEmpty(brandID)) {
            attrs.put("brandID", LTCredentialManager.getInstance().getCredentials().getBrandID());
        } else
            attrs.put("brandID", brandID);

        // Unlike the other queries, this one and queryPhoneNumber use names with a "juiker:iq:"
        // prefix.
        imManager.sendQuery(IQ.Type.get, "juiker:iq:queryUserID", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void queryPhoneNumber(String transID, Set<String> userIDs, LTCallbackResultListener<LTQueryUserDataResponse> listener) {
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("userIDs", userIDs);

        imManager.sendQuery(IQ.Type.get, "juiker:iq:queryPhoneNumberByUserID", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void queryDeviceNotify(String transID, LTCallbackResultListener<LTQueryUserDeviceNotifyResponse> listener) {
        HashMap<String, Object> attrs = new HashMap<>();
        // Device settings are keyed by the current user's device ID, so they apply to this device
        // only.
        attrs.put("deviceID", imManager.getImUser().getDeviceID());

        imManager.sendQuery(IQ.Type.get, "get_device_notify", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void setUserPushToken(String transID, String pushToken, LTCallbackResultListener<LTUserPushTokenResponse> listener) {

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("deviceID", imManager.getImUser().getDeviceID());
        attrs.put("key", pushToken);
        // The os attribute is always the fixed value 2.
        attrs.put("os", 2);

        // Wraps the caller's listener so the token is stored locally before the caller hears of
        // success.
        imManager.sendQuery(IQ.Type.set, "set_device_push_token", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, new LTCallbackResultListener<LTUserPushTokenResponse>() {
                    @Override
                    public void onResult(LTUserPushTokenResponse result) {
                        // Runs only after the server accepts the token: the in-memory user and the
                        // record kept by LTUserManager are updated, the latter stamped with the
                        // current time. On error nothing is stored.
                        imManager.getImUser().setNotifyToken(pushToken);
                        LTUserManager.getInstance().updateNotifyToken(getUserID(), pushToken, System.currentTimeMillis());

                        if (listener != null)
                            listener.onResult(result);
                    }

                    @Override
                    public void onError(LTErrorInfo errorInfo) {
                        if (listener != null)
                            listener.onError(errorInfo);
                    }
                });
    }

    @Override
    public void setUserDeviceMute(String transID, boolean muteAll, Long muteTo, LTCallbackResultListener<LTUserDeviceMuteResponse> listener) {
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("deviceID", imManager.getImUser().getDeviceID());
        attrs.put("muteAll", muteAll);
        // With muteTo null, the key is omitted and only muteAll is sent.
        if (muteTo != null)
            attrs.put("muteTo", muteTo);

        imManager.sendQuery(IQ.Type.set, "set_device_mute", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void setDeviceNotifySound(String transID, int soundType, String soundID, LTCallbackResultListener<LTUserDeviceNotifySoundResponse> listener) {

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("deviceID", imManager.getImUser().getDeviceID());
        attrs.put("soundType", soundType);
        // soundID is put even when null; the map accepts null values.
        attrs.put("soundID", soundID);

        imManager.sendQuery(IQ.Type.set, "set_device_notify_sound", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void SetUserDeviceNotifyPreview(String transID, boolean hidingSender, boolean hidingContent, LTCallbackResultListener<LTUserDeviceNotifyPreviewResponse> listener) {

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("deviceID", imManager.getImUser().getDeviceID());
        attrs.put("hidingSender", hidingSender);
        attrs.put("hidingContent", hidingContent);

        imManager.sendQuery(IQ.Type.set, "set_device_notify_preview", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void downloadPlusMenu(String transID, String plusMenuID, LTCallbackResultListener<LTDownloadPlusMenuResponse> listener) {

        HashMap<String, Object> attrs = new HashMap<>();
        // Asks for one plus menu by its ID; queryPlusMenuList below asks for a list limited by
        // counts.
        attrs.put("plusMenuID", plusMenuID);

        imManager.sendQuery(IQ.Type.get, "download_plus_menu", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void queryPlusMenuList(String transID, int counts, LTCallbackResultListener<LTQueryPlusMenuListResponse> listener) {

        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("counts", counts);

        imManager.sendQuery(IQ.Type.get, "query_plus_menu_list", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void revokeUserAccount(String transID, Set<String> userIDs, boolean revoke, boolean kickSession, LTCallbackResultListener<LTIQResponse> listener) {
        HashMap<String, Object> attrs = new HashMap<>();
        // Acts on a set of user IDs rather than the current user; revoke and kickSession are sent
        // as given.
        attrs.put("userIDs", userIDs);
        attrs.put("revoke", revoke);
        attrs.put("kickSession", kickSession);

        imManager.sendQuery(IQ.Type.set, "revoke_user_account", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }

    @Override
    public void queryCapability(String transID, LTCallbackResultListener<LTQueryCapabilityResponse> listener) {
        // The capability query sends no attributes, only its name and transID.
        HashMap<String, Object> attrs = new HashMap<>();

        imManager.sendQuery(IQ.Type.get, "query_capability", transID, attrs, DEFAULT_SEND_MESSAGE_TIMEOUT,
                DEFAULT_SEND_MESSAGE_RETRY_TIMES, listener);
    }
}
