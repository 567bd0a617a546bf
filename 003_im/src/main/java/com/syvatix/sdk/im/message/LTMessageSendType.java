package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTCustomMessage;
import com.syvatix.sdk.listener.LTCallbackResultListener;

import lombok.NonNull;

/**
 * One sending method per concrete message type. Types that carry files report through
 * LTFileMessageResponse, and all others report through LTSendMessageResponse.
 */
interface LTMessageSendType {

    /**
     * Despite its name, the contentList parameter here and in the methods below holds a single
     * message.
     */
    void sendTextMessage(
            @NonNull LTTextMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendStickMessage(
            @NonNull LTStickerMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    /**
     * Image, video, voice, contact, document and screenshot messages complete with
     * LTFileMessageResponse.
     */
    void sendImageMessage(
            @NonNull LTImageMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendVideoMessage(
            @NonNull LTVideoMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendVoiceMessage(
            @NonNull LTVoiceMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendContactMessage(
            @NonNull LTContactMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendLocationMessage(
            @NonNull LTLocationMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendDocumentMessage(
            @NonNull LTDocumentMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendMonitorScreenshotMessage(
            @NonNull LTMonitorScreenshotMessage contentList,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendMonitorCopyMessage(
            @NonNull LTMonitorCopyMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendMonitorForwardMessage(
            @NonNull LTMonitorForwardMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendMonitorSaveImageMessage(
            @NonNull LTMonitorSaveMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendElasticMessageMessage(
            @NonNull LTElasticMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendPostBackMessageMessage(
            @NonNull LTPostBackMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendPostBackTextMessageMessage(
            @NonNull LTPostBackTextMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendCustomMessage(
            @NonNull LTCustomMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    /**
     * The two custom-message variants below take their message classes as named. The method names
     * do not match them word for word.
     */
    void sendCustomMessageNoNotification(
            @NonNull LTCustomMessageNoNotification contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendCustomMessageWithoutNotification(
            @NonNull LTCustomMessageWithNotification contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendMeetInviteMessage(
            @NonNull LTMeetInviteMessage contentList,
            LTCallbackResultListener<LTSendMessageResponse> listener);

}
