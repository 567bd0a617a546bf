/*
 * Declares one send method for each message kind, each taking a non-null message and a listener
 * typed to the response that kind returns. Image, video, voice, contact, document and
 * monitor-screenshot messages report through LTFileMessageResponse, and every other kind reports
 * through LTSendMessageResponse. The listener has no null annotation.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTCustomMessage;
import com.syvatix.sdk.listener.LTCallbackResultListener;

import lombok.NonNull;

/**
 * Package-private, so only types in com.syvatix.sdk.im.message can see or implement it.
 */
interface LTMessageSendType {

    void sendTextMessage(
            @NonNull LTTextMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendStickMessage(
            @NonNull LTStickerMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    /**
     * Java generics are invariant, so a listener typed to LTSendMessageResponse, as text sends
     * use, cannot be passed here, where LTFileMessageResponse is expected.
     */
    void sendImageMessage(
            @NonNull LTImageMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendVideoMessage(
            @NonNull LTVideoMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendVoiceMessage(
            @NonNull LTVoiceMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    /**
     * Contact messages also answer with the file response, unlike location messages, which use the
     * plain send response.
     */
    void sendContactMessage(
            @NonNull LTContactMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendLocationMessage(
            @NonNull LTLocationMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendDocumentMessage(
            @NonNull LTDocumentMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    /**
     * Of the monitor kinds, only the screenshot returns a file response; copy, forward and
     * save-image return the plain send response.
     */
    void sendMonitorScreenshotMessage(
            @NonNull LTMonitorScreenshotMessage message,
            LTCallbackResultListener<LTFileMessageResponse> listener);

    void sendMonitorCopyMessage(
            @NonNull LTMonitorCopyMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendMonitorForwardMessage(
            @NonNull LTMonitorForwardMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendMonitorSaveImageMessage(
            @NonNull LTMonitorSaveMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendElasticMessageMessage(
            @NonNull LTElasticMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendPostBackMessageMessage(
            @NonNull LTPostBackMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendPostBackTextMessageMessage(
            @NonNull LTPostBackTextMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    /**
     * LTCustomMessage is imported from com.syvatix.sdk.im, while the two custom variants below
     * come from this package.
     */
    void sendCustomMessage(
            @NonNull LTCustomMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendCustomMessageNoNotification(
            @NonNull LTCustomMessageNoNotification message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    void sendCustomMessageWithoutNotification(
            @NonNull LTCustomMessageWithNotification message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

    /**
     * Meet invites use the plain send response.
     */
    void sendMeetInviteMessage(
            @NonNull LTMeetInviteMessage message,
            LTCallbackResultListener<LTSendMessageResponse> listener);

}
