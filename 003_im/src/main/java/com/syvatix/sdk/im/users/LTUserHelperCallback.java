/*
 * Declares the user and device operations that LTUserHelper implements, each taking a transID and
 * an LTCallbackResultListener that receives the typed reply or an error. The interface is
 * package-private, so only code in this package can refer to it.
 */
package com.syvatix.sdk.im.users;

import android.net.Uri;

import com.syvatix.sdk.im.message.LTQueryCapabilityResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse;
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.storage.LTFileInfo;

import java.util.Set;

import lombok.NonNull;

interface LTUserHelperCallback {
    void revokeUserAccount(@NonNull String transID, Set<String> userIDs, boolean revoke, boolean kickSession, LTCallbackResultListener<LTIQResponse> listener);

    void setUserNickname(@NonNull String transID, @NonNull String nickname, LTCallbackResultListener<LTSetUserProfileResponse> listener);

    /**
     * uri has no annotation: a null uri makes the implementation clear profileID instead of
     * setting a file.
     */
    void setUserAvatar(@NonNull String transID, Uri uri, LTCallbackResultListener<LTUserProfileFileResponse> listener);

    void deleteUserAvatar(@NonNull String transID, @NonNull LTFileInfo fileInfo, LTCallbackResultListener<LTUserProfileFileResponse> listener);

    void queryUserProfile(@NonNull String transID, Set<String> userIDs, Set<String> phoneNumbers, String brandID, LTCallbackResultListener<LTQueryUserProfileResponse> listener);

    void queryUserID(@NonNull String transID, @NonNull Set<String> phoneNumbers, String brandID, LTCallbackResultListener<LTQueryUserDataResponse> listener);

    void queryPhoneNumber(@NonNull String transID, @NonNull Set<String> userIDs, LTCallbackResultListener<LTQueryUserDataResponse> listener);

    void queryDeviceNotify(@NonNull String transID, LTCallbackResultListener<LTQueryUserDeviceNotifyResponse> listener);

    void setUserPushToken(@NonNull String transID, @NonNull String pushToken, LTCallbackResultListener<LTUserPushTokenResponse> listener);

    void setUserDeviceMute(@NonNull String transID, boolean muteAll, Long muteTo, LTCallbackResultListener<LTUserDeviceMuteResponse> listener);

    void setDeviceNotifySound(@NonNull String transID, int soundType, String soundID, LTCallbackResultListener<LTUserDeviceNotifySoundResponse> listener);

    void SetUserDeviceNotifyPreview(@NonNull String transID, boolean hidingSender, boolean hidingContent, LTCallbackResultListener<LTUserDeviceNotifyPreviewResponse> listener);

    void downloadPlusMenu(@NonNull String transID, @NonNull String plusMenuID, LTCallbackResultListener<LTDownloadPlusMenuResponse> listener);

    /**
     * counts is sent unchanged as the list size requested from the server.
     */
    void queryPlusMenuList(@NonNull String transID, @NonNull int counts, LTCallbackResultListener<LTQueryPlusMenuListResponse> listener);

    void queryCapability(String transID, LTCallbackResultListener<LTQueryCapabilityResponse> listener);
}
