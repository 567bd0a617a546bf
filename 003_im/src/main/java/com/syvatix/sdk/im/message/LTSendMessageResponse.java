/*
 * Turns a raw send-message response into a typed message object. formatData picks a message class
 * from the response's message type and copies the transport fields onto it. It then parses
 * type-specific JSON from msgContent and extInfo into that message. The parse helpers strip what
 * they consume from the response's string fields and pass results back through the setObject
 * overloads, which route each value by runtime type and key to a setter that rebuilds the held
 * message. The message must exist before those setters run, because each one checks its class and
 * otherwise does nothing; extInfo is converted to a map last, so it holds only the keys left over.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.im.LTCustomMessage;
import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.video.LTMeetInfo;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.extensions.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Setter
@NoArgsConstructor
@SuperBuilder
@AllArgsConstructor
public class LTSendMessageResponse extends LTMessageResponse {
    private String parentMsgID;
    @Deprecated private String realSenderID;
    private String msgTagUser;
    /**
     * Becomes displayFileName for image, video, voice, contact, document and screenshot messages.
     */
    private String filename;
    /**
     * Typed message built by formatData; transient, so Java serialization skips it. Most setters
     * below replace it with a rebuilt copy instead of mutating it.
     */
    private transient LTMessage message;

    // Copies this response's transport fields onto the given message
    private <T extends LTMessage> T setLTMessage(T ltMessage) {
        // Builds a new instance through toBuilder, so callers must use the return value; the cast
        // to T is unchecked.
        return (T) ltMessage.toBuilder()
                .transID(this.getTransID())
                .chID(this.getChID())
                .chType(this.getChType())
                .parentMsgID(this.parentMsgID)
                .build();
    }

    /**
     * The argument supplies only the type for the switch; every step reads and writes this object.
     * Each case builds a bare message first so that the following parse step has a target of the
     * right class. Types that reach default leave message as it was, null on a fresh response, and
     * the reply and extInfo setters then skip it.
     */
    private LTMessageResponse formatLTMessageData(LTMessageResponse ltMessageResponse) {
        switch (ltMessageResponse.getMsgType()) {
            case TYPE_TEXT:
                setMessage(setLTMessage(LTTextMessage.builder()
                        .msgContent(this.getMsgContent())
                        .build()));
                // Tag users are attached only after the text message exists, because setTagUsers
                // ignores anything that is not an LTTextMessage.
                formatTagUserData(this);
                break;
            case TYPE_STICKER:
                setMessage(setLTMessage(LTStickerMessage.builder()
                        .msgContent(this.getMsgContent())
                        .build()));
                break;
            case TYPE_IMAGE:
                setMessage(setLTMessage(LTImageMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_VIDEO:
                setMessage(setLTMessage(LTVideoMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_VOICE:
                setMessage(setLTMessage(LTVoiceMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_CONTACT:
                setMessage(setLTMessage(LTContactMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_LOCATION:
                setMessage(setLTMessage(LTLocationMessage.builder()
                        .build()));
                formatLocationData(this);
                break;
            case TYPE_DOCUMENT:
                setMessage(setLTMessage(LTDocumentMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_ELASTIC:
                setMessage(setLTMessage(LTElasticMessage.builder()
                        .build()));
                formatElasticData();
                break;
            case TYPE_POSTBACK:
                // Postback and custom types get only the transport fields; their content stays in
                // the response's own fields.
                setMessage(setLTMessage(LTPostBackMessage.builder().build()));
                break;
            case TYPE_POSTBACK_TEXT:
                setMessage(setLTMessage(LTPostBackTextMessage.builder().build()));
                break;
            case TYPE_MONITORING_SCREENSHOT:
                setMessage(setLTMessage(LTMonitorScreenshotMessage.builder()
                        .displayFileName(filename)
                        .build()));
                formatFileData(this);
                break;
            case TYPE_MONITORING_COPY_TEXT:
                setMessage(setLTMessage(LTMonitorCopyMessage.builder()
                        .transID(this.getTransID())
                        .chID(this.getChID())
                        .chType(this.getChType())
                        .parentMsgID(this.parentMsgID)
                        .build()));
                break;
            case TYPE_MONITORING_FORWARD:
                setMessage(setLTMessage(LTMonitorForwardMessage.builder().build()));
                break;
            case TYPE_MONITORING_SAVE:
                setMessage(setLTMessage(LTMonitorSaveMessage.builder().build()));
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE:
                setMessage(setLTMessage(LTCustomMessage.builder().build()));
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY:
                setMessage(setLTMessage(LTCustomMessageNoNotification.builder().build()));
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY:
                setMessage(setLTMessage(LTCustomMessageWithNotification.builder().build()));
                break;
            case TYPE_MEET_INCOMING:
                // No message is built here; the message becomes the invite only when an
                // LTMeetInviteMessage reaches setObject(T).
                formatMessageData(this, LTMeetInviteMessage.class);
                break;
            case TYPE_MEET:
                // The message is assigned inside formatMeetInfoData and stays null if msgContent
                // or extInfo is empty or parsing fails.
                formatMeetInfoData(this);
                break;

            default:
                break;
        }
        // Reply and extInfo steps run for every type, and extInfo is converted last, after the
        // type step has removed the keys it consumed, such as image, address, latitude and
        // longitude.
        formatReplyData(this);
        formatExtInfo(this);
        return this;
    }

    /**
     * msgContent is parsed as a JSON object and attached as the elastic map; it is cleared only
     * when parsing succeeds, so on failure the raw text stays in msgContent.
     */
    private void formatElasticData() {
        try {
            setElastic(DataObjectMapper.getInstance().readValue(this.getMsgContent(), Map.class));
            this.setMsgContent("");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private LTMessageResponse formatReplyData(LTMessageResponse ltMessageResponse) {
        return formatExtInfoData(ltMessageResponse, "reply", LTReplyMessage.class);
    }

    private LTMessageResponse formatTagUserData(LTMessageResponse ltMessageResponse) {
        return formatExtInfoListData(ltMessageResponse, "msgTagUser", LTTagUser.class);
    }

    /**
     * Returns early when extInfo is non-empty but lacks the text "image" and msgContent is empty,
     * since nothing is left to parse. The check is a substring test on the JSON text, so any key
     * or value merely containing "image" still enters the parse.
     */
    private LTMessageResponse formatFileData(LTMessageResponse ltMessageResponse) {
        if (ltMessageResponse == null) {
            return ltMessageResponse;
        }
        if (!StringsKt.isNullOrEmpty(ltMessageResponse.getExtInfo()) && !ltMessageResponse.getExtInfo().contains("image") && StringsKt.isNullOrEmpty(ltMessageResponse.getMsgContent())) {
            return ltMessageResponse;
        }

        try {
            String thumbnailFileContent;
            String regularFileContent;
            if (!StringsKt.isNullOrEmpty(ltMessageResponse.getExtInfo())) {
                Map<String, Object> extInfo = DataObjectMapper.getInstance().readValue(ltMessageResponse.getExtInfo(), Map.class);
                // The image value must be a JSON string; any other type makes the cast throw
                // ClassCastException, which the catches below do not handle.
                thumbnailFileContent = extInfo != null ? (String) extInfo.get("image") : null;
                if (!StringsKt.isNullOrEmpty(thumbnailFileContent)) {
                    // The image entry is removed and extInfo rewritten so that formatExtInfo later
                    // sees only the remaining keys; for example {"image": …, "k": 1} leaves
                    // {"k":1}.
                    extInfo.remove("image");
                    ltMessageResponse.setExtInfo(DataObjectMapper.getInstance().writeValueAsString(extInfo));
                    FileModel thumbnailFileModel = ExtInfoParser.parserFileModel(thumbnailFileContent);
                    LTFileInfo thumbnailFileInfo = new LTFileInfo();
                    thumbnailFileInfo.setFilename(thumbnailFileModel.getFileName());
                    thumbnailFileInfo.setFileContentType(thumbnailFileModel.getContentType());
                    thumbnailFileInfo.setFileSize(thumbnailFileModel.getFileSize());
                    thumbnailFileInfo.setRemoteFilePath(thumbnailFileModel.getRemotePath());
                    thumbnailFileInfo.setStorageID(thumbnailFileModel.getOwnerId());
                    thumbnailFileInfo.setStorageDomain(thumbnailFileModel.getOwnerDomain());
                    thumbnailFileInfo.setEndpointName(thumbnailFileModel.getEndpointName());
                    // A missing send time gives an update time of 0.
                    thumbnailFileInfo.setUpdateTime(this.getSendTime() != null ? this.getSendTime() : 0L);
                    // Only a message that is an LTThumbnailFileMessage takes the thumbnail; other
                    // file messages drop it without error.
                    ltMessageResponse.setObject("thumbnailFileInfo", thumbnailFileInfo);
                }
            }

            if (!StringsKt.isNullOrEmpty(ltMessageResponse.getMsgContent())) {
                Map<String, Object> outsideData;
                LTFileInfo regularFileInfo;
                regularFileContent = ltMessageResponse.getMsgContent();
                // Outside-file data takes precedence: a non-empty map from parserOutsideFileModel
                // is stored and the regular file model is not parsed at all.
                outsideData = ExtInfoParser.parserOutsideFileModel(regularFileContent);
                if (outsideData != null && !outsideData.isEmpty()) {
                    // setOutside replaces the message's extInfo with a one-entry map keyed
                    // outsideData, which setExtInfoMap later extends with putAll rather than
                    // replacing.
                    setObject("outsideData", outsideData);
                } else {
                    FileModel fileModel = ExtInfoParser.parserFileModel(regularFileContent);
                    regularFileInfo = new LTFileInfo();
                    regularFileInfo.setFilename(fileModel.getFileName());
                    regularFileInfo.setFileContentType(fileModel.getContentType());
                    regularFileInfo.setFileSize(fileModel.getFileSize());
                    regularFileInfo.setRemoteFilePath(fileModel.getRemotePath());
                    regularFileInfo.setStorageID(fileModel.getOwnerId());
                    regularFileInfo.setStorageDomain(fileModel.getOwnerDomain());
                    regularFileInfo.setEndpointName(fileModel.getEndpointName());
                    regularFileInfo.setUpdateTime(this.getSendTime() != null ? this.getSendTime() : 0L);
                    ltMessageResponse.setObject("fileInfo", regularFileInfo);
                }
                // msgContent is cleared once consumed, whichever branch ran.
                ltMessageResponse.setMsgContent("");
            }

        } catch (JsonProcessingException e) {
            // JsonProcessingException is a subtype of IOException; either failure is printed, the
            // remaining steps are skipped and the partly processed response is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ltMessageResponse;
    }

    private LTMessageResponse formatLocationData(LTMessageResponse ltMessageResponse) {
        // Parsing runs only when the extInfo text contains one of the three key names as a
        // substring.
        if (ltMessageResponse != null && !StringsKt.isNullOrEmpty(ltMessageResponse.getExtInfo()) && (ltMessageResponse.getExtInfo().contains("address") || ltMessageResponse.getExtInfo().contains("latitude") || ltMessageResponse.getExtInfo().contains("longitude"))) {
            try {
                Map<String, Object> ext = DataObjectMapper.getInstance().readValue(ltMessageResponse.getExtInfo(), Map.class);
                if (ext != null) {
                    // Coordinates are kept only when Jackson read them as Double: a whole number
                    // such as 25 parses as Integer and becomes 0.0, while 25.0 is kept. A
                    // non-string address makes the cast throw.
                    LTLocation ltLocation = LTLocation.builder()
                            .address((String) ext.get("address"))
                            .longitude(ext.get("longitude") instanceof Double ? (Double) ext.get("longitude") : 0.0D)
                            .latitude(ext.get("latitude") instanceof Double ? (Double) ext.get("latitude") : 0.0D)
                            .build();
                    // The three keys are removed so they do not reappear in the extInfo map; the
                    // location reaches the message through setObject(T).
                    ext.remove("address");
                    ext.remove("latitude");
                    ext.remove("longitude");
                    ltMessageResponse.setExtInfo(DataObjectMapper.getInstance().writeValueAsString(ext));
                    ltMessageResponse.setObject(ltLocation);
                }

                return ltMessageResponse;
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ltMessageResponse;
        } else {
            return ltMessageResponse;
        }
    }

    /**
     * Needs both msgContent, which holds the meeting JSON, and extInfo; otherwise the response is
     * returned untouched and message stays unset.
     */
    private LTMessageResponse formatMeetInfoData(LTMessageResponse ltMessageResponse) {
        if (ltMessageResponse != null && !StringsKt.isNullOrEmpty(ltMessageResponse.getExtInfo()) && !StringsKt.isNullOrEmpty(ltMessageResponse.getMsgContent())) {
            try {
                // Times are read as any JSON number (a small one is parsed as Integer), and a
                // missing boolean key counts as false; only the two IO exceptions are caught, so
                // any other exception propagates out of formatData.
                Map<String, Object> meetInfo = DataObjectMapper.getInstance().readValue(ltMessageResponse.getMsgContent(), Map.class);
                Map<String, Object> extInfo = DataObjectMapper.getInstance().readValue(ltMessageResponse.getExtInfo(), Map.class);
                if (meetInfo != null) {
                    LTMeetInfo ltMeetInfo = new LTMeetInfo((String) meetInfo.get("meetID"), (List<String>) meetInfo.get("chIDs"),
                            (List<String>) meetInfo.get("userIDs"), (String) meetInfo.get("creator"),
                            ((Number) meetInfo.get("startTime")).longValue(), ((Number) meetInfo.get("endTime")).longValue(),
                            (List<String>) meetInfo.get("meetDomain"), Boolean.TRUE.equals(meetInfo.get("memberOnly")),
                            Boolean.TRUE.equals(meetInfo.get("canJoinEarly")), Boolean.TRUE.equals(meetInfo.get("canJoinAfter")),
                            Boolean.TRUE.equals(meetInfo.get("canEditBooking")), Boolean.TRUE.equals(meetInfo.get("kickOnEnd")));
                    // The parsed extInfo goes straight onto the meet message. TYPE_MEET has no
                    // case in setExtInfoMap, so the later formatExtInfo pass only clears the
                    // extInfo string and leaves this map in place.
                    message = (LTMeetInfoMessage.builder().
                            meetInfo(ltMeetInfo).
                            extInfo(extInfo).build()
                    );
                    DataObjectMapper.getInstance().writeValueAsString(extInfo);
                    setMessage(setLTMessage(message));
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ltMessageResponse;
        } else {
            return ltMessageResponse;
        }
    }

    /**
     * On success the map is handed to setExtInfoMap and the string is cleared; on a parse failure
     * extInfo keeps its raw text.
     */
    private LTMessageResponse formatExtInfo(LTMessageResponse ltMessageResponse) {
        if (ltMessageResponse != null && !StringsKt.isNullOrEmpty(ltMessageResponse.getExtInfo())) {
            try {
                setExtInfoMap(DataObjectMapper.getInstance().readValue(ltMessageResponse.getExtInfo(), Map.class));
                ltMessageResponse.setExtInfo("");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ltMessageResponse;
        } else {
            return ltMessageResponse;
        }
    }

    /**
     * Casts message to the class that formatData built for the type, so it must run after the type
     * switch. For file types an existing extInfo map, such as the outsideData one, is extended
     * with putAll. The other listed types get the map as a replacement, and unlisted types such as
     * location, elastic or meet keep their message unchanged.
     */
    private void setExtInfoMap(Map<String, Object> extInfo) {
        switch (this.getMsgType()) {
            case TYPE_TEXT:
                message = ((LTTextMessage) this.message).toBuilder().extInfo(extInfo).build();
                break;
            case TYPE_STICKER:
                message = ((LTStickerMessage) this.message).toBuilder().extInfo(extInfo).build();
                break;
            case TYPE_IMAGE:
            case TYPE_VIDEO:
            case TYPE_VOICE:
            case TYPE_CONTACT:
            case TYPE_DOCUMENT:
            case TYPE_MONITORING_SCREENSHOT:
                if (((LTFileMessage) this.message).getExtInfo() != null) {
                    ((LTFileMessage) this.message).getExtInfo().putAll(extInfo);
                } else {
                    message = ((LTFileMessage) this.message).toBuilder().extInfo(extInfo).build();
                }
                break;
            case TYPE_MONITORING_COPY_TEXT:
                message = ((LTMonitorCopyMessage) this.message).toBuilder().extInfo(extInfo).build();
                break;
            case TYPE_MONITORING_FORWARD:
                message = ((LTMonitorForwardMessage) this.message).toBuilder().extInfo(extInfo).build();
                break;
            case TYPE_MONITORING_SAVE:
                message = ((LTMonitorSaveMessage) this.message).toBuilder().extInfo(extInfo).build();
                break;
            case TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY:
                message = ((LTCustomMessageWithNotification) this.message).toBuilder().extInfo(extInfo).build();
                break;
        }
    }

    private void setFileInfo(LTFileInfo ltFileInfo) {
        if (this.message instanceof LTFileMessage) {
            this.message = ((LTFileMessage) this.message).toBuilder().fileInfo(ltFileInfo).build();
        }
    }

    private void setThumbnailFileInfo(LTFileInfo thumbnailFileInfo) {
        if (this.message instanceof LTThumbnailFileMessage) {
            this.message = ((LTThumbnailFileMessage) this.message).toBuilder().thumbnailFileInfo(thumbnailFileInfo).build();
        }
    }

    /**
     * Overwrites any extInfo map the message already holds with a single outsideData entry.
     */
    private void setOutside(Map<String, Object> data) {
        if (this.message instanceof LTFileMessage) {
            Map<String, Object> map = new HashMap<>();
            map.put("outsideData", data);
            this.message = ((LTFileMessage) this.message).toBuilder().extInfo(map).build();
        }
    }

    private void setLocation(LTLocation ltLocation) {
        if (this.message instanceof LTLocationMessage) {
            this.message = ((LTLocationMessage) this.message).toBuilder().location(ltLocation).build();
        }
    }

    private void setTagUsers(List<LTTagUser> ltTagUsers) {
        if (this.message instanceof LTTextMessage) {
            this.message = ((LTTextMessage) this.message).toBuilder().tagUsers(ltTagUsers).build();
        }
    }

    /**
     * Every message type takes the reply; the check only filters out a null message.
     */
    private void setReplyMessage(LTReplyMessage ltReplyMessage) {
        if (this.message instanceof LTMessage) {
            this.message = this.message.toBuilder().replyMessage(ltReplyMessage).build();
        }
    }

    private void setElastic(Map<String, Object> map) {
        if (this.message instanceof LTElasticMessage) {
            this.message = ((LTElasticMessage) this.message).toBuilder().elastic(map).build();
        }
    }

    public LTMessage getMessage() {
        return message;
    }

    public void setMessage(LTMessage message) {
        this.message = message;
    }

    /**
     * Routes by runtime type: a location goes onto a location message, and an LTMeetInviteMessage
     * replaces the current message after the transport fields are copied onto it. Null and all
     * other objects are ignored.
     */
    @Override
    public <T> void setObject(T object) {
        if (object == null) return;
        if (object instanceof LTLocation) {
            setLocation((LTLocation) object);
        } else if (object instanceof LTMeetInviteMessage) {
            setMessage(setLTMessage((LTMeetInviteMessage) object));
        }
    }

    /**
     * A list is used only if it is a non-empty ArrayList whose first element is an LTTagUser. A
     * reply is normalised with formatObject before it is attached. Maps and file infos are matched
     * by key name, and unknown keys are dropped.
     */
    @Override
    public <T> void setObject(String keyName, T object) {
        if (object == null) return;
        if (object instanceof ArrayList && !((ArrayList) object).isEmpty()) {
            Object o = ((ArrayList) object).iterator().next();
            if (o instanceof LTTagUser) {
                setTagUsers((List<LTTagUser>) object);
            }
        } else if (object instanceof LTReplyMessage) {
            setReplyMessage(((LTReplyMessage) object).formatObject());
        } else if (object instanceof Map) {
            if (keyName.equals("outsideData")) {
                setOutside((Map) object);
            }
        } else if (object instanceof LTFileInfo) {
            if (keyName.equals("thumbnailFileInfo")) {
                setThumbnailFileInfo((LTFileInfo) object);
            } else if (keyName.equals("fileInfo")) {
                setFileInfo((LTFileInfo) object);
            }
        }
    }

    /**
     * Mutates this response in place and returns it under the caller's type through an unchecked
     * cast.
     */
    @Override
    public <T extends LTIMResponse> T formatData() {
        return (T) formatLTMessageData(this);
    }
}
