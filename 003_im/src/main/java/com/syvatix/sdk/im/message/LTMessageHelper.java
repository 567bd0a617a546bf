/*
 * Turns the SDK's typed message objects into wire requests and hands them to the IM manager that
 * checkIMManger supplies, together with message queries, recalls, deletions, read markers and
 * votes. A send starts in the public sendMessage dispatcher, which picks a per-type helper.
 * getTypeSendOutInfo copies the shared fields and the type's own fields into a SendOutInfo, and
 * getSendMessageRequest(SendOutInfo) reduces that to a SendMessageRequest. File-bearing types
 * first upload their thumbnail and file through the storage manager in sendFile, and the message
 * goes out only once every upload reports done. Broadcast and scheduled sends pass each message
 * through the same conversion and pack the results into one bundled request. Apart from the
 * Observable form of sendMessage, the operations return nothing and report back through the
 * listener passed in.
 */
package com.syvatix.sdk.im.message;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.im.BaseAPI;
import com.syvatix.sdk.im.LTCustomMessage;
import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTStorageAction;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.storage.LTStorageResult;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.extensions.StringsKt;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * The imManager used throughout is a field inherited from BaseAPI and set by the constructor.
 * Every packet and query this class sends is issued inside a flatMap on checkIMManger(), also from
 * BaseAPI, so it goes out only for a value that call emits.
 */
public class LTMessageHelper extends BaseAPI implements LTMessageHelperCallback {

    /**
     * Maximum wait, in seconds by name, set on each single SendMessageRequest in sendMessage and
     * on the scheduled-message wrapper. It is also passed as the wait of each upload action that
     * sendFile creates.
     */
    public static final int DEFAULT_SEND_MESSAGE_MAX_WAIT_SECONDS = 30;
    /**
     * Passed as the timeoutSeconds argument of every sendQuery call in this class, and of no
     * packet send.
     */
    public static final int DEFAULT_SEND_MESSAGE_TIMEOUT = 10;
    /**
     * Retry count of 0, used by the read-count, message-attribute, read-user and vote queries.
     */
    public static final int DEFAULT_SEND_MESSAGE_RETRY_TIMES = 0;

    /**
     * Retry count of 3, used only by the message-history queries that go through the private
     * queryMessage, including queryScheduleMessage.
     */
    public static final int DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES = 3;

    /**
     * Channel ID placed on the upload copy of a file message in the bundled path. The entry built
     * from that copy has its channel cleared again, so this value is used for the upload only.
     */
    private static final String BROADCAST = "Broadcast";

    /**
     * Stores the manager in the inherited field. All later calls, such as getImUser() and
     * getChannelHelper(), read it without a null check, so a null manager fails on first use.
     */
    public LTMessageHelper(LTIMManager imManager) {
        this.imManager = imManager;
    }

    /**
     * Shared body of the message-history queries. It sends an IQ of type get under the
     * queryMessage namespace, with the given map as payload. The response or error reaches
     * callback from the manager, not from this method, which returns before anything is sent.
     */
    private void queryMessage(@NonNull String transID, Map<String, Object> message, long timeoutSeconds, int retryTimes, LTCallbackResultListener<LTQueryMessageResponse> callback) {
        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "juiker:iq:queryMessage", transID, message, timeoutSeconds, retryTimes, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Text, sticker, location, monitor copy/forward/save, elastic, postback and custom types carry
     * no file. They go straight from SendOutInfo to a SendMessageRequest. The file-bearing types
     * below instead pass the SendOutInfo to sendFileMessage.
     */
    private <T extends LTSendMessageResponse> void sendTextMessage(@NonNull LTTextMessage message, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(message));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendStickMessage(@NonNull LTStickerMessage message, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(message));
        sendMessage(sendMessageRequest, callback);
    }

    /**
     * Image messages keep the SendOutInfo rather than a request, because sendFile must read its
     * file fields and record action IDs on it before the request is built from it.
     */
    private <T extends LTSendMessageResponse> void sendImageMessage(LTImageMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    private <T extends LTSendMessageResponse> void sendVideoMessage(LTVideoMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    /**
     * Voice messages get no thumbnail URI or thumbnail file info in getTypeSendOutInfo, unlike
     * image and video.
     */
    private <T extends LTSendMessageResponse> void sendVoiceMessage(LTVoiceMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    private <T extends LTSendMessageResponse> void sendContactMessage(LTContactMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    private <T extends LTSendMessageResponse> void sendLocationMessage(LTLocationMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    /**
     * Documents, like voice, set no thumbnail fields, so their upload path differs from image,
     * video, contact and screenshot only in that respect.
     */
    private <T extends LTSendMessageResponse> void sendDocumentMessage(LTDocumentMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    private <T extends LTSendMessageResponse> void sendMonitorScreenshotMessage(LTMonitorScreenshotMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendOutInfo sendOutInfo = getTypeSendOutInfo(ltMessage);
        sendFileMessage(sendOutInfo, callback);
    }

    private <T extends LTSendMessageResponse> void sendMonitorCopyMessage(LTMonitorCopyMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendMonitorForwardMessage(LTMonitorForwardMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendMonitorSaveImageMessage(LTMonitorSaveMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendElasticMessageMessage(LTElasticMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendPostBackMessageMessage(LTPostBackMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendPostBackTextMessageMessage(LTPostBackTextMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendCustomMessage(LTCustomMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendCustomMessageNoNotification(LTCustomMessageNoNotification ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    private <T extends LTSendMessageResponse> void sendCustomMessageWithoutNotification(LTCustomMessageWithNotification ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    /**
     * The meet invite object is serialized whole in getTypeSendOutInfo and travels as the
     * msgContent text of an ordinary send.
     */
    private <T extends LTSendMessageResponse> void sendMeetInviteMessage(LTMeetInviteMessage ltMessage, LTCallbackResultListener<T> callback) {
        final SendMessageRequest sendMessageRequest = getSendMessageRequest(this.getTypeSendOutInfo(ltMessage));
        sendMessage(sendMessageRequest, callback);
    }

    @SneakyThrows
    private SendOutInfo getTypeSendOutInfo(@NonNull LTMessage message) {
        // Starts from the fields every type shares. Each case below copies that value with
        // toBuilder and adds only its own fields. A message type with no case here keeps only the
        // shared fields.
        SendOutInfo result = getSendOutInfo(message);

        // Read for every type. Only the file-bearing cases use it, taking storageID from
        // getsTuneClientID.
        final Credentials credentials = LTCredentialManager.getInstance().getCredentials();
        String dataString;

        // getMsgType() must be non-null, since a Java switch on a null enum throws
        // NullPointerException. The public dispatcher switches on the same value first.
        switch (message.getMsgType()) {
            case TYPE_TEXT:
                // Text is the only case that sets tag users (ltTagUsers).
                LTTextMessage textMessage = (LTTextMessage) message;
                result = result.toBuilder()
                        .msgContent(textMessage.getMsgContent())
                        .extInfoMap(textMessage.getExtInfo())
                        .ltTagUsers(textMessage.getTagUsers())
                        .build();
                break;
            case TYPE_STICKER:
                // The sticker case sets the storage domain but no URI, file info or needUpload
                // flag. Its send goes through the plain request path, not through sendFile.
                LTStickerMessage stickerMessage = (LTStickerMessage) message;
                result = result.toBuilder()
                        .msgContent(stickerMessage.getMsgContent())
                        .msgType(LTMessageType.TYPE_STICKER)
                        .extInfoMap(stickerMessage.getExtInfo())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .build();
                break;
            case TYPE_IMAGE:
                // File-bearing cases follow one pattern. URIs, display name, file infos and
                // needUpload come from the message, storageID from the credentials, and storage
                // domain and endpoint from the current IM user. Image, video, contact and
                // screenshot also add the thumbnail URI and thumbnail file info.
                LTImageMessage imageMessage = (LTImageMessage) message;
                result = result.toBuilder()
                        .fileUri(imageMessage.getImageUri())
                        .thumbnailUri(imageMessage.getThumbnailUri())
                        .extInfoMap(imageMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(imageMessage.getDisplayFileName())
                        .fileInfo(imageMessage.getFileInfo())
                        .thumbnailFileInfo(imageMessage.getThumbnailFileInfo())
                        .needUpload(imageMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_VIDEO:
                LTVideoMessage videoMessage = (LTVideoMessage) message;
                result = result.toBuilder()
                        .fileUri(videoMessage.getVideoUri())
                        .thumbnailUri(videoMessage.getThumbnailUri())
                        .extInfoMap(videoMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(videoMessage.getDisplayFileName())
                        .fileInfo(videoMessage.getFileInfo())
                        .thumbnailFileInfo(videoMessage.getThumbnailFileInfo())
                        .needUpload(videoMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_VOICE:
                // Voice sets the main file fields only. Nothing here gives it a thumbnail URI or
                // thumbnail file info.
                LTVoiceMessage voiceMessage = (LTVoiceMessage) message;
                result = result.toBuilder()
                        .fileUri(voiceMessage.getVoiceUri())
                        .extInfoMap(voiceMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(voiceMessage.getDisplayFileName())
                        .fileInfo(voiceMessage.getFileInfo())
                        .needUpload(voiceMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_CONTACT:
                LTContactMessage contactMessage = (LTContactMessage) message;
                result = result.toBuilder()
                        .fileUri(contactMessage.getContactUri())
                        .thumbnailUri(contactMessage.getThumbnailUri())
                        .extInfoMap(contactMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(contactMessage.getDisplayFileName())
                        .fileInfo(contactMessage.getFileInfo())
                        .thumbnailFileInfo(contactMessage.getThumbnailFileInfo())
                        .needUpload(contactMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_LOCATION:
                // Location sends its location object and ext info with no text content.
                LTLocationMessage locationMessage = (LTLocationMessage) message;
                result = result.toBuilder()
                        .location(locationMessage.getLocation())
                        .extInfoMap(locationMessage.getExtInfo())
                        .build();
                break;
            case TYPE_DOCUMENT:
                LTDocumentMessage documentMessage = (LTDocumentMessage) message;
                result = result.toBuilder()
                        .fileUri(documentMessage.getFileUri())
                        .extInfoMap(documentMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(documentMessage.getDisplayFileName())
                        .fileInfo(documentMessage.getFileInfo())
                        .needUpload(documentMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_ELASTIC:
                // Elastic copies only the elastic payload. No content and no ext info are added.
                LTElasticMessage elasticMessage = (LTElasticMessage) message;
                result = result.toBuilder()
                        .elastic(elasticMessage.getElastic())
                        .build();
                break;
            case TYPE_POSTBACK:
                // Postback and postback text cases copy only msgContent. Their ext info, if any,
                // is not carried over.
                LTPostBackMessage postBackMessage = (LTPostBackMessage) message;
                result = result.toBuilder()
                        .msgContent(postBackMessage.getMsgContent())
                        .build();
                break;
            case TYPE_POSTBACK_TEXT:
                LTPostBackTextMessage postBackTextMessage = (LTPostBackTextMessage) message;
                result = result.toBuilder()
                        .msgContent(postBackTextMessage.getMsgContent())
                        .build();
                break;
            case TYPE_MONITORING_SCREENSHOT:
                LTMonitorScreenshotMessage monitorScreenshotMessage = (LTMonitorScreenshotMessage) message;
                result = result.toBuilder()
                        .fileUri(monitorScreenshotMessage.getFileUri())
                        .thumbnailUri(monitorScreenshotMessage.getThumbnailUri())
                        .extInfoMap(monitorScreenshotMessage.getExtInfo())
                        .storageID(credentials.getsTuneClientID())
                        .storageDomain(this.imManager.getImUser().getStorageDomain())
                        .endpointName(this.imManager.getImUser().getStorageEndpoint())
                        .displayFilename(monitorScreenshotMessage.getDisplayFileName())
                        .fileInfo(monitorScreenshotMessage.getFileInfo())
                        .thumbnailFileInfo(monitorScreenshotMessage.getThumbnailFileInfo())
                        .needUpload(monitorScreenshotMessage.isNeedUpload())
                        .build();
                break;
            case TYPE_MONITORING_COPY_TEXT:
                LTMonitorCopyMessage monitorCopyMessage = (LTMonitorCopyMessage) message;
                result = result.toBuilder()
                        .msgContent(monitorCopyMessage.getMsgContent())
                        .extInfoMap(monitorCopyMessage.getExtInfo())
                        .build();
                break;
            case TYPE_MONITORING_FORWARD:
                LTMonitorForwardMessage monitorForwardMessage = (LTMonitorForwardMessage) message;
                result = result.toBuilder()
                        .msgContent(monitorForwardMessage.getMsgContent())
                        .extInfoMap(monitorForwardMessage.getExtInfo())
                        .build();
                break;
            case TYPE_MONITORING_SAVE:
                LTMonitorSaveMessage monitorSaveMessage = (LTMonitorSaveMessage) message;
                result = result.toBuilder()
                        .msgContent(monitorSaveMessage.getMsgContent())
                        .extInfoMap(monitorSaveMessage.getExtInfo())
                        .build();
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE:
                // customizeBits is stored as attribute here, and getSendMessageRequest maps
                // attribute back to customizeBits on the request. Both steps are needed for the
                // bits to reach the wire.
                LTCustomMessage customMessage = (LTCustomMessage) message;
                result = result.toBuilder()
                        .msgContent(customMessage.getMsgContent())
                        .attribute(customMessage.getCustomizeBits())
                        .build();
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY:
                // The no-notify custom message sets a category but no ext info. The with-notify
                // case below sets content, ext info and category.
                LTCustomMessageNoNotification customMessageNoNotification = (LTCustomMessageNoNotification) message;
                result = result.toBuilder()
                        .msgContent(customMessageNoNotification.getMsgContent())
                        .msgCategory(customMessageNoNotification.getMsgCategory())
                        .build();
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY:
                LTCustomMessageWithNotification customMessageWithNotification = (LTCustomMessageWithNotification) message;
                result = result.toBuilder()
                        .msgContent(customMessageWithNotification.getMsgContent())
                        .extInfoMap(customMessageWithNotification.getExtInfo())
                        .msgCategory(customMessageWithNotification.getMsgCategory())
                        .build();
                break;
            case TYPE_MEET_INCOMING:
                LTMeetInviteMessage meetInviteMessage = (LTMeetInviteMessage) message;
                // Serializes the whole invite object, not selected fields, so every property it
                // exposes to the mapper ends up in msgContent.
                dataString = DataObjectMapper.getInstance().writeValueAsString(meetInviteMessage);
                result = result.toBuilder()
                        .msgContent(dataString)
                        .build();
                break;
        }

        // Create() yields the returned SendOutInfo from the fields built above. sendFile reads the
        // file and thumbnail fields from its result, and the bundling path runs Create() again on
        // its modified copy.
        return result.Create();
    }

    /**
     * Shared fields copied for every message type: transaction, channel, channel type, message
     * type, parent, reply, custom info and target role.
     */
    private SendOutInfo getSendOutInfo(@NonNull LTMessage message) {
        return SendOutInfo.builder()
                .transID(message.getTransID())
                .chID(message.getChID())
                .chType(message.getChType())
                .msgType(message.getMsgType())
                .parentMsgID(message.getParentMsgID())
                .replyMessage(message.getReplyMessage())
                .customInfo(message.getCustomInfo())
                .toRoleID(message.getToRoleID())
                .build();
    }

    /**
     * Maps SendOutInfo to the wire request. displayFilename becomes filename, fileTotalSize
     * becomes filesize, and attribute becomes customizeBits. URIs, storage fields and file infos
     * stay on SendOutInfo, since the request carries only the fields listed here.
     */
    private SendMessageRequest getSendMessageRequest(@NonNull SendOutInfo sendOutInfo) {
        return SendMessageRequest.builder()
                .transID(sendOutInfo.getTransID())
                .chID(sendOutInfo.getChID())
                .chType(sendOutInfo.getChType())
                .msgContent(sendOutInfo.getMsgContent())
                .extInfo(sendOutInfo.getExtInfo())
                .msgType(sendOutInfo.getMsgType())
                .filename(sendOutInfo.getDisplayFilename())
                .filesize(sendOutInfo.getFileTotalSize())
                .msgCategory(sendOutInfo.getMsgCategory())
                .msgTagUser(sendOutInfo.getMsgTagUser())
                .replyMessage(sendOutInfo.getReplyMessage())
                .parentMsgID(sendOutInfo.getParentMsgID())
                .customizeBits(sendOutInfo.getAttribute())
                .customInfo(sendOutInfo.getCustomInfo())
                .toRoleID(sendOutInfo.getToRoleID())
                .build();
    }

    /**
     * Every single send gets the 30-second maximum wait before it is handed over as a send_message
     * packet. The caller's listener is passed through unchanged, so the manager alone decides when
     * it is called.
     */
    private <T extends LTSendMessageResponse> void sendMessage(@NonNull SendMessageRequest messageRequest, LTCallbackResultListener<T> callback) {
        messageRequest.setMaxWaitSeconds(DEFAULT_SEND_MESSAGE_MAX_WAIT_SECONDS);

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.send_message, messageRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Converts a batch of messages into bundle entries. concatMap handles one message at a time in
     * input order, so uploads for different messages never overlap and entries keep the caller's
     * order. The result is a single Pair: the entry list and the transIDs list. An empty input
     * yields one Pair with an empty entry list.
     */
    private Observable<Pair<ArrayList<SendMessageRequest>, List<String>>> getSendMessageRequest(List<LTMessage> ltMessages) {
        // Created once per call, not per subscription, and captured by the lambdas below. It gains
        // each input message's transaction ID as that message is converted.
        ArrayList<String> transIDs = new ArrayList<>();

        return Observable.fromIterable(ltMessages)
                .concatMap(ltMessage -> {
                    transIDs.add(ltMessage.getTransID());
                    // getTypeSendOutInfo runs here, inside the stream. Any exception it throws
                    // ends the whole batch, and the callers' onError receives it.
                    return Observable.just(this.getTypeSendOutInfo(ltMessage));
                }).concatMap(sendOutInfo -> {
                    // needUploadFile decides the path. An entry that needs an upload is emitted
                    // only after sendFile finishes; other entries are emitted at once.
                    if (sendOutInfo.isNeedUploadFile()) {
                        // The upload runs on a copy routed to the broadcast channel ID, because a
                        // bundled message has no single target channel. Create() is called on the
                        // copy so that its file fields are ready before sendFile reads them; the
                        // file infos built for the message's own (absent) channel are dropped so
                        // that Create() builds them for the broadcast channel.
                        final SendOutInfo uploadFileSendOutInfo = sendOutInfo.toBuilder().chID(BROADCAST).fileInfo(null).thumbnailFileInfo(null).build();
                        uploadFileSendOutInfo.Create();

                        return sendFile(uploadFileSendOutInfo)
                                .filter(value -> value != null && value.first)
                                .flatMap(value -> {
                                    // Built from the upload copy, not the original, so the entry
                                    // reflects the fields Create() derived for the copy. Channel,
                                    // type and transaction are then cleared as for plain entries.
                                    final SendMessageRequest sendMessageRequest = getSendMessageRequest(uploadFileSendOutInfo);
                                    sendMessageRequest.setChID(null);
                                    sendMessageRequest.setChType(null);
                                    sendMessageRequest.setTransID(null);
                                    return Observable.just(sendMessageRequest);
                                });
                    }

                    // Entries of a bundled request carry no channel or transaction of their own
                    final SendMessageRequest sendMessageRequest = getSendMessageRequest(sendOutInfo);
                    sendMessageRequest.setChID(null);
                    sendMessageRequest.setChType(null);
                    sendMessageRequest.setTransID(null);
                    return Observable.just(sendMessageRequest);
                }).filter(sendMessageRequest -> sendMessageRequest != null && sendMessageRequest.getMsgType() != null)
                .collect((Callable<ArrayList<SendMessageRequest>>) ArrayList::new, (output, sendMessageRequest) -> {
                    transIDs.remove(sendMessageRequest.getTransID());
                    output.add(sendMessageRequest);
                })
                .toObservable()
                .map(sendMessageRequests -> new Pair<>(sendMessageRequests, transIDs));
    }

    /**
     * Uploads on the io scheduler, then sends the message. The listener gets a STATUS_FILE
     * response for each upload result that is not yet complete, and a STATUS_MESSAGE response once
     * the message itself is answered.
     */
    private <T extends LTSendMessageResponse> void sendFileMessage(@NonNull SendOutInfo sendOutInfo, LTCallbackResultListener<T> callback) {
        sendFile(sendOutInfo).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Pair<Boolean, List<LTFileTransferResult>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<Boolean, List<LTFileTransferResult>> value) {

                        // True only when sendFile counted every storage result as UPLOAD_DONE.
                        // Only then is the request built and sent.
                        if (value.first) {
                            // Built from the same SendOutInfo that sendFile used, after its
                            // uploads completed.
                            final SendMessageRequest sendMessageRequest = getSendMessageRequest(sendOutInfo);
                            sendMessage(sendMessageRequest, new LTCallbackResultListener<LTSendMessageResponse>() {
                                @Override
                                public void onResult(LTSendMessageResponse response) {

                                    if (callback != null) {
                                        // The Gson round trip copies the send response's
                                        // same-named fields into an LTFileMessageResponse. The
                                        // message object is then assigned directly, and the status
                                        // and the upload results are added.
                                        String json = new Gson().toJson(response);
                                        LTFileMessageResponse resultResponse = new Gson().fromJson(json, LTFileMessageResponse.class);
                                        resultResponse.setMessage(response.getMessage());
                                        resultResponse.setFileMessageStatus(LTFileMessageStatus.STATUS_MESSAGE);
                                        resultResponse.setFileTransferResults(value.second);

                                        // Unchecked cast: the listener's type parameter must
                                        // accept LTFileMessageResponse, or the caller's onResult
                                        // fails with a ClassCastException.
                                        callback.onResult((T) resultResponse);
                                    }
                                }

                                @Override
                                public void onError(LTErrorInfo errorInfo) {
                                    if (callback != null) {
                                        // Errors from the message send pass through unchanged.
                                        // Upload errors take the onError below instead.
                                        callback.onError(errorInfo);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                // Uploads are not all done, so no message was sent. The response
                                // echoes the transaction and channel with empty content and
                                // carries the transfer results gathered so far.
                                LTFileMessageResponse response = LTFileMessageResponse.builder()
                                        .transID(sendOutInfo.getTransID())
                                        .chID(sendOutInfo.getChID())
                                        .chType(sendOutInfo.getChType())
                                        .msgContent("")
                                        .fileMessageStatus(LTFileMessageStatus.STATUS_FILE)
                                        .fileTransferResults(value.second)
                                        .build();
                                callback.onResult((T) response);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            // Every stream error, including the missing-file errors from sendFile,
                            // reaches the listener as DATA_ERROR carrying only the throwable's
                            // message.
                            final LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, throwable.getMessage());
                            callback.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds at most two upload actions, thumbnail first, then main file. It runs them through the
     * storage manager and maps each emitted result list to a pair: whether all uploads are done,
     * and per-file transfer results. It records the action IDs on sendOutInfo, so it changes its
     * argument.
     */
    private Observable<Pair<Boolean, List<LTFileTransferResult>>> sendFile(@NonNull SendOutInfo sendOutInfo) {
        LTStorageManager storageManager = getStorageManager();

        ArrayList<LTStorageAction> actionList = new ArrayList<>();

        // A null thumbnail file means there is no thumbnail action. A non-null file that does not
        // exist fails the whole send before any action runs, even if the main file exists.
        if (sendOutInfo.getThumbnailFile() != null && sendOutInfo.getThumbnailFile().exists()) {
            final LTStorageAction thumbnailAction = LTStorageAction.createUploadFileAction(
                    sendOutInfo.getThumbnailFileInfo(),
                    sendOutInfo.getThumbnailFile(),
                    DEFAULT_SEND_MESSAGE_MAX_WAIT_SECONDS
            );
            // The ID is kept on sendOutInfo so results can be matched back to the thumbnail below.
            sendOutInfo.setThumbnailActionID(thumbnailAction.getId());
            actionList.add(thumbnailAction);
        } else if (sendOutInfo.getThumbnailFile() != null && !sendOutInfo.getThumbnailFile().exists()) {
            return Observable.error(LTErrorInfo.getIMException(new Throwable("ThumbnailFile not exists")));
        }

        // The same three cases apply to the main file: null means no action, existing means
        // upload, missing means an immediate error.
        if (sendOutInfo.getFile() != null && sendOutInfo.getFile().exists()) {
            final LTStorageAction uploadFileAction = LTStorageAction.createUploadFileAction(
                    sendOutInfo.getFileInfo(),
                    sendOutInfo.getFile(),
                    DEFAULT_SEND_MESSAGE_MAX_WAIT_SECONDS
            );
            sendOutInfo.setFileActionID(uploadFileAction.getId());
            actionList.add(uploadFileAction);
        } else if (sendOutInfo.getFile() != null && !sendOutInfo.getFile().exists()) {
            return Observable.error(LTErrorInfo.getIMException(new Throwable("File not exists")));
        }

        // If both files are null, execute receives an empty action list. What it then emits
        // decides whether the message is sent at all.
        return storageManager.execute(actionList).map(value -> {
            final ArrayList<LTFileTransferResult> fileTransferResultList = new ArrayList<>();
            // Starts at the number of results and drops by one per UPLOAD_DONE. With two results,
            // a thumbnail done and a file still running, the count goes 2 to 1 and the pair
            // reports false. With both done it reaches 0 and reports true. An empty result list
            // starts at 0 and reports true.
            AtomicInteger doneCount = new AtomicInteger();
            doneCount.set(value.size());

            for (LTStorageResult result : value) {
                String json = new Gson().toJson(result);
                // A Gson round trip copies each storage result's same-named fields into the SDK's
                // transfer result type.
                final LTFileTransferResult ltFileTransferResult = new Gson().fromJson(json, LTFileTransferResult.class);

                // The file action ID is checked first and the thumbnail action ID second. A result
                // matching neither keeps whatever file type Gson copied.
                if (!StringsKt.isNullOrEmpty(sendOutInfo.getFileActionID()) && sendOutInfo.getFileActionID().equals(result.getId())) {
                    ltFileTransferResult.setFileType(LTFileType.TYPE_FILE);
                } else if (!StringsKt.isNullOrEmpty(sendOutInfo.getThumbnailActionID()) && sendOutInfo.getThumbnailActionID().equals(result.getId())) {
                    ltFileTransferResult.setFileType(LTFileType.TYPE_THUMBNAIL);
                }

                fileTransferResultList.add(ltFileTransferResult);

                if (result.getStatus() == LTStorageManager.StorageStatus.UPLOAD_DONE) {
                    doneCount.decrementAndGet();
                }
            }
            // true only when every upload has finished
            return new Pair<>(doneCount.get() == 0, fileTransferResultList);
        });
    }

    /**
     * Looks up one message by ID. The map has only msgID, so a null msgID is sent as a null value.
     */
    @Override
    public void queryMessage(String transID, String msgID, @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("msgID", msgID);

        queryMessage(transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES, callback);
    }

    /**
     * markTS and afterN are always sent. chID is added only when it is non-empty, so null or ""
     * queries without a channel filter.
     */
    @Override
    public void queryMessage(String transID, String chID, long markTS, int afterN,
                             LTCallbackResultListener<LTQueryMessageResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("markTS", markTS);
        dataMap.put("afterN", afterN);

        if (!StringsKt.isNullOrEmpty(chID)) {
            dataMap.put("chID", chID);
        }

        queryMessage(transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES, callback);
    }

    /**
     * Adds optional category and group filters. Each one is added only when it is non-empty, and a
     * null or empty value is left out rather than sent blank.
     */
    @Override
    public void queryMessage(String transID, @Nullable String chID, long markTS, int afterN,
                             @Nullable String msgCategory, @Nullable String groupID,
                             @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("markTS", markTS);
        dataMap.put("afterN", afterN);

        if (!StringsKt.isNullOrEmpty(chID)) {
            dataMap.put("chID", chID);
        }

        if (!StringsKt.isNullOrEmpty(msgCategory)) {
            dataMap.put("msgCategory", msgCategory);
        }

        if (!StringsKt.isNullOrEmpty(groupID)) {
            dataMap.put("groupID", groupID);
        }

        queryMessage(transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES, callback);
    }

    /**
     * Anchors the page on a message ID instead of a timestamp. markTS is never sent here, and
     * markMsgID is added only when it is non-empty.
     */
    @Override
    public void queryMessage(String transID, @Nullable String chID, @Nullable String markMsgID, int afterN,
                             @Nullable String msgCategory, @Nullable String groupID,
                             @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("afterN", afterN);

        if (!StringsKt.isNullOrEmpty(chID)) {
            dataMap.put("chID", chID);
        }

        if (!StringsKt.isNullOrEmpty(markMsgID)) {
            dataMap.put("markMsgID", markMsgID);
        }

        if (!StringsKt.isNullOrEmpty(msgCategory)) {
            dataMap.put("msgCategory", msgCategory);
        }

        if (!StringsKt.isNullOrEmpty(groupID)) {
            dataMap.put("groupID", groupID);
        }

        queryMessage(transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES, callback);
    }

    /**
     * Reads the scheduled channel and the group_time_to_send category that scheduledMessage
     * writes. Messages scheduled there are the ones this returns.
     */
    @Override
    public void queryScheduleMessage(String transID, long markTS, int afterN,
                                     @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("chID", this.imManager.getChannelHelper().getScheduledChannelID());
        dataMap.put("markTS", markTS);
        dataMap.put("afterN", afterN);
        dataMap.put("msgCategory", "group_time_to_send");

        queryMessage(transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_QUERY_MESSAGE_RETRY_TIMES, callback);
    }

    /**
     * The msgIDs list is sent as given, with no retry, under the read-count query type.
     */
    @Override
    public void queryMessageReadCount(String transID, List<String> msgIDs, LTCallbackResultListener<LTQueryMessageReadCountResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("msgIDs", msgIDs);

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_message_read_count", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void queryMessageAttr(String transID, long markTS, int afterN,
                                 LTCallbackResultListener<LTQueryMessageAttrResponse> callback) {
        // Both markTS and afterN are always sent. Unlike the history queries, no channel filter is
        // offered.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("markTS", markTS);
        dataMap.put("afterN", afterN);

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_messages_attr", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void queryMessageReadUsers(String transID, String msgID, long lastReadTime, int count,
                                      LTCallbackResultListener<LTQueryMessageReadUsersResponse> callback) {
        // lastReadTime and count are sent only when greater than zero. For example, (msgID, 0, 20)
        // sends msgID and count 20, and no lastReadTime.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("msgID", msgID);

        if (lastReadTime > 0) {
            dataMap.put("lastReadTime", lastReadTime);
        }

        if (count > 0) {
            dataMap.put("count", count);
        }

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_message_read_users", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Nothing is sent until something subscribes, since Observable.create runs its body per
     * subscription. Each subscription sends the message again. clazz decides whether the stream
     * expects upload progress.
     */
    public <T extends LTSendMessageResponse> Observable<T> sendMessage(LTMessage ltMessage, Class<T> clazz) {
        return Observable.create(emitter -> {
            // For file responses every result is emitted, including the STATUS_FILE updates, and
            // the stream completes only on STATUS_MESSAGE.
            if (clazz == LTFileMessageResponse.class) {
                LTCallbackResultListener<LTFileMessageResponse> callback = new LTCallbackResultListener<LTFileMessageResponse>() {
                    @Override
                    public void onError(LTErrorInfo errorInfo) {
                        emitter.onError(errorInfo);
                    }

                    @Override
                    public void onResult(LTFileMessageResponse response) {
                        emitter.onNext(clazz.cast(response));

                        if (response.getFileMessageStatus() == LTFileMessageStatus.STATUS_MESSAGE) {
                            emitter.onComplete();
                        }
                    }
                };

                sendMessage(ltMessage, callback);
            } else {
                // Any other class takes the first result and completes.
                LTCallbackResultListener<LTSendMessageResponse> callback = new LTCallbackResultListener<LTSendMessageResponse>() {
                    @Override
                    public void onError(LTErrorInfo errorInfo) {
                        emitter.onError(errorInfo);
                    }

                    @Override
                    public void onResult(LTSendMessageResponse response) {
                        // clazz.cast throws if the response is not an instance of clazz. The
                        // exception is then raised inside the manager's callback rather than
                        // delivered through onError.
                        emitter.onNext(clazz.cast(response));
                        emitter.onComplete();
                    }
                };

                sendMessage(ltMessage, callback);
            }

        });
    }

    @Override
    public <T extends LTSendMessageResponse> void sendMessage(@NonNull LTMessage ltMessage, LTCallbackResultListener<T> callback) {
        // Routes by message type to the helper that builds and sends it. The cast in each case
        // requires the object's class to match its declared type, or a ClassCastException is
        // thrown.
        switch (ltMessage.getMsgType()) {
            case TYPE_TEXT:
                sendTextMessage((LTTextMessage) ltMessage, callback);
                break;
            case TYPE_STICKER:
                sendStickMessage((LTStickerMessage) ltMessage, callback);
                break;
            case TYPE_IMAGE:
                sendImageMessage((LTImageMessage) ltMessage, callback);
                break;
            case TYPE_VIDEO:
                sendVideoMessage((LTVideoMessage) ltMessage, callback);
                break;
            case TYPE_VOICE:
                sendVoiceMessage((LTVoiceMessage) ltMessage, callback);
                break;
            case TYPE_CONTACT:
                sendContactMessage((LTContactMessage) ltMessage, callback);
                break;
            case TYPE_LOCATION:
                sendLocationMessage((LTLocationMessage) ltMessage, callback);
                break;
            case TYPE_DOCUMENT:
                sendDocumentMessage((LTDocumentMessage) ltMessage, callback);
                break;
            case TYPE_ELASTIC:
                sendElasticMessageMessage((LTElasticMessage) ltMessage, callback);
                break;
            case TYPE_POSTBACK:
                sendPostBackMessageMessage((LTPostBackMessage) ltMessage, callback);
                break;
            case TYPE_POSTBACK_TEXT:
                sendPostBackTextMessageMessage((LTPostBackTextMessage) ltMessage, callback);
                break;
            case TYPE_MONITORING_SCREENSHOT:
                sendMonitorScreenshotMessage((LTMonitorScreenshotMessage) ltMessage, callback);
                break;
            case TYPE_MONITORING_COPY_TEXT:
                sendMonitorCopyMessage((LTMonitorCopyMessage) ltMessage, callback);
                break;
            case TYPE_MONITORING_FORWARD:
                sendMonitorForwardMessage((LTMonitorForwardMessage) ltMessage, callback);
                break;
            case TYPE_MONITORING_SAVE:
                sendMonitorSaveImageMessage((LTMonitorSaveMessage) ltMessage, callback);
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE:
                sendCustomMessage((LTCustomMessage) ltMessage, callback);
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY:
                sendCustomMessageNoNotification((LTCustomMessageNoNotification) ltMessage, callback);
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY:
                sendCustomMessageWithoutNotification((LTCustomMessageWithNotification) ltMessage, callback);
                break;
            case TYPE_MEET_INCOMING:
                sendMeetInviteMessage((LTMeetInviteMessage) ltMessage, callback);
                break;
            default:
                // A type with no case here is treated as text. The cast requires the object to be
                // an LTTextMessage.
                sendTextMessage((LTTextMessage) ltMessage, callback);
                break;
        }
    }

    @Override
    public void sendChat(String transID, String userID, String resource, String body,
                         @Nullable LTCallbackResultListener<LTChatResponse> callback) {
        // Direct chat to one user and resource with a raw body. It does not go through SendOutInfo
        // or the message-type switch.
        SendChatMessageRequest sendChatMessageRequest = new SendChatMessageRequest(userID, resource, body);
        sendChatMessageRequest.setTransID(transID);
        this.checkIMManger().flatMap(value -> {
            value.sendChatMessagePacket(sendChatMessageRequest, callback);
            return Observable.just(true);
        }).subscribe();

    }

    @Override
    public void setMessageAttr(String transID, List<LTMessageAttr> messages,
                               LTCallbackResultListener<LTSetMessageAttrResponse> callback) {
        // Attributes for several messages go out in one set_messages_attr packet.
        SetMessageAttrRequest setMessageAttrRequest = SetMessageAttrRequest.builder()
                .transID(transID)
                .messages(messages)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.set_messages_attr, setMessageAttrRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void forwardMessage(String transID, List<String> msgIDs, List<String> chIDs, LTCallbackResultListener<LTForwardMessageResponse> callback) {
        // Forwards each listed message ID to each listed channel in one forward_messages packet.
        SendForwardMessageRequest sendForwardMessageRequest = SendForwardMessageRequest.builder()
                .transID(transID)
                .msgIDs(msgIDs)
                .chIDs(chIDs)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.forward_messages, sendForwardMessageRequest, callback);
            return Observable.just(true);
        }).subscribe();

    }

    /**
     * Bundles the messages, uploading files first, into a broadcast request for the given
     * channels. That request is serialized to JSON as the content of one TIME_TO_SEND message
     * posted to the scheduled channel with timeToSend. The whole chain runs on the io scheduler.
     */
    @Override
    public void scheduledMessage(String transID, List<LTMessage> ltMessages, List<String> chIDs, long timeToSend,
                                 LTCallbackResultListener<LTScheduledMessageResponse> callback) {
        this.getSendMessageRequest(ltMessages).flatMap(value -> {

            // The inner broadcast request carries no transaction ID. transID is set only on the
            // outer scheduled message.
            final SendBroadcastMessageRequest request = SendBroadcastMessageRequest.builder()
                    .chIDs(chIDs)
                    .messages(value.first)
                    .build();

            // Serialization happens inside the flatMap, so a serializer failure ends the stream
            // and reaches the listener through onError below.
            String msgContent = DataObjectMapper.getInstance().writeValueAsString(request);

            final SendMessageRequest sendMessageRequest = SendMessageRequest.builder()
                    .transID(transID)
                    .chID(this.imManager.getChannelHelper().getScheduledChannelID())
                    .chType(LTChannelType.TIME_TO_SEND)
                    .msgContent(msgContent)
                    .msgCategory("group_time_to_send")
                    .msgType(LTMessageType.TYPE_SCHEDULE_MSG)
                    .timeToSend(timeToSend)
                    .build();
            // Set by hand because this request goes straight to sendMessagePacket, not through the
            // private sendMessage that sets it for single sends.
            sendMessageRequest.setMaxWaitSeconds(DEFAULT_SEND_MESSAGE_MAX_WAIT_SECONDS);
            return Observable.just(sendMessageRequest);
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<SendMessageRequest>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SendMessageRequest request) {
                // Runs after the bundle is ready. A caller's listener hears nothing until every
                // upload has finished.
                checkIMManger().flatMap(value -> {
                    value.sendMessagePacket(Message.Type.send_message, request, callback);
                    return Observable.just(true);
                }).subscribe();
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    // Conversion and upload errors, such as a missing file, reach the listener
                    // here, wrapped by getIMException.
                    LTErrorInfo errorInfo = LTErrorInfo.getIMException(e);
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void broadcastMessage(String transID, List<LTMessage> ltMessages, List<String> chIDs,
                                 LTCallbackResultListener<LTBroadcastMessageResponse> callback) {
        // Same bundling as the scheduled path, but the broadcast request itself carries transID
        // and block false. It is sent directly as a broadcast_messages packet.
        this.getSendMessageRequest(ltMessages).flatMap(value -> Observable.just(SendBroadcastMessageRequest.builder()
                .transID(transID)
                .chIDs(chIDs)
                .messages(value.first)
                .block(false)
                .build())).subscribeOn(Schedulers.io()).subscribe(new Observer<SendBroadcastMessageRequest>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SendBroadcastMessageRequest request) {
                checkIMManger().flatMap(value -> {
                    value.sendMessagePacket(Message.Type.broadcast_messages, request, callback);
                    return Observable.just(true);
                }).subscribe();
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    LTErrorInfo errorInfo = LTErrorInfo.getIMException(e);
                    // An error anywhere in bundling or uploading cancels the whole broadcast. No
                    // partial bundle is sent.
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void deleteMessages(String transID, List<String> msgIDs, LTCallbackResultListener<LTDeleteMessagesResponse> callback) {
        // Deletes the listed messages in one delete_message packet.
        DeleteMessagesRequest deleteMessagesRequest = DeleteMessagesRequest.builder()
                .transID(transID)
                .msgIDs(msgIDs)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.delete_message, deleteMessagesRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void deleteChannelMessages(String transID, String chID, LTCallbackResultListener<LTDeleteChannelMessageResponse> callback) {
        // Deletes one channel's messages in one delete_channel_messages packet.
        DeleteChannelMessageRequest deleteChannelMessageRequest = DeleteChannelMessageRequest.builder()
                .transID(transID)
                .chID(chID)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.delete_channel_messages, deleteChannelMessageRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void recallMessage(String transID, List<String> msgIDs, boolean silentMode,
                              LTCallbackObserverListener<LTRecallMessagesResponse> callback) {
        final RecallMessagesRequest request = RecallMessagesRequest.builder()
                .transID(transID)
                .msgIDs(msgIDs)
                .silentMode(silentMode)
                .build();

        // Sized by the number of message IDs, so msgIDs must be non-null. Its count tells the
        // manager how many recalls the observer-style listener should expect.
        RecallMessagesComplete recallMessagesComplete = new RecallMessagesComplete(request.getMsgIDs().size());

        this.checkIMManger().flatMap(value -> {
            // Unlike other sends, the request goes out as a JSON string with its own timeout and
            // maximum wait taken from the request.
            value.sendMessagePacket(Message.Type.recall_messages, request.getTransID(), request.toJsonString(), recallMessagesComplete, request.getTimeoutSeconds(), request.getMaxWaitSeconds(), callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void recallMessage(String transID, List<String> msgIDs, boolean silentMode,
                              @Nullable String customInfo,
                              @Nullable LTCallbackObserverListener<LTRecallMessagesResponse> callback) {
        final RecallMessagesRequest request = RecallMessagesRequest.builder()
                .transID(transID)
                .msgIDs(msgIDs)
                .silentMode(silentMode)
                .customInfo(customInfo)
                .build();

        // Runs before the lambda below calls toJsonString. Anything it sets on the request is
        // therefore part of the sent JSON.
        request.createCustomAttr();

        RecallMessagesComplete recallMessagesComplete = new RecallMessagesComplete(request.getMsgIDs().size());

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.recall_messages, request.getTransID(), request.toJsonString(), recallMessagesComplete, request.getTimeoutSeconds(), request.getMaxWaitSeconds(), callback);
            return Observable.just(true);
        }).subscribe();

    }

    @Override
    public void deleteAllMessages(String transID, LTCallbackResultListener<LTDeleteAllMessagesResponse> callback) {
        // Deletes all messages; the request carries only the transaction ID.
        DeleteAllMessagesRequest deleteAllMessagesRequest = DeleteAllMessagesRequest.builder()
                .transID(transID)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.delete_all_messages, deleteAllMessagesRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void markRead(String transID, String chID, long markTS, LTCallbackResultListener<LTMarkReadResponse> callback) {
        // Marks the channel read up to markTS.
        MarkReadRequest request = MarkReadRequest.builder()
                .transID(transID)
                .chID(chID)
                .markTS(markTS)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.mark_read, request, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void markReadNews(String transID, String chID, String msgID, long markTS, LTCallbackResultListener<LTMarkReadNewsResponse> callback) {
        // Like markRead but also names a message ID, sent as a mark_read_news packet.
        MarkReadNewsRequest markReadNewsRequest = MarkReadNewsRequest.builder()
                .transID(transID)
                .chID(chID)
                .markTS(markTS)
                .msgID(msgID)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.mark_read_news, markReadNewsRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void createVote(String transID, String chID, LTChannelType chType, String voteName,
                           List<LTVoteOption> options, Long canSelectOptionCount,
                           Long timeToStartVote, Long timeToCloseVote,
                           LTCallbackResultListener<LTCreateVoteResponse> callback) {
        // The vote name travels in msgContent, and the number of options a voter may select
        // travels in fileSize. Start and close times are passed as given, so null leaves them
        // unset on the request.
        final CreateVoteRequest request = CreateVoteRequest.builder()
                .transID(transID)
                .chID(chID)
                .chType(chType)
                .msgContent(voteName)
                .timeToCloseVote(timeToCloseVote)
                .timeToStartVote(timeToStartVote)
                .options(options)
                .fileSize(canSelectOptionCount)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.create_vote, request, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void castVote(String transID, String votingMsgID, LTCallbackResultListener<LTCastVoteResponse> callback) {
        // Casting a vote names only the voting message ID. The option chosen is not part of this
        // request.
        final CastVoteRequest request = CastVoteRequest.builder()
                .transID(transID)
                .votingMsgID(votingMsgID)
                .build();

        this.checkIMManger().flatMap(value -> {
            value.sendMessagePacket(Message.Type.cast_vote, request, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void queryVotingList(String transID, String chID, long markTS, int afterN,
                                LTCallbackResultListener<LTQueryVoteResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();

        if (!StringsKt.isNullOrEmpty(chID)) {
            dataMap.put("chID", chID);
        }

        // -1 acts as a sentinel in both parameters. afterN -1 becomes 1, and markTS -1 is left
        // out. For example, (null chID, -1, -1) sends only afterN 1. Other negative afterN values
        // are sent as they are.
        if (afterN == -1) {
            afterN = 1;
        }
        dataMap.put("afterN", afterN);

        if (markTS != -1) {
            dataMap.put("markTS", markTS);
        }

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_vote_list", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void queryVotingList(String transID, String msgID,
                                LTCallbackResultListener<LTQueryVoteResponse> callback) {
        // Query by voting message. A null or empty msgID leaves the payload map empty.
        Map<String, Object> dataMap = new HashMap<>();

        if (!StringsKt.isNullOrEmpty(msgID)) {
            dataMap.put("msgID", msgID);
        }

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_vote_list", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void queryVotingOptionList(String transID, List<String> optionMsgIDs,
                                      LTCallbackResultListener<LTQueryVoteOptionResponse> callback) {
        Map<String, Object> dataMap = new HashMap<>();
        // The option IDs are sent as one list under optionMsgIDs, with no retry.
        dataMap.put("optionMsgIDs", optionMsgIDs);

        this.checkIMManger().flatMap(value -> {
            value.sendQuery(IQ.Type.get, "query_vote_options", transID, dataMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }
}
