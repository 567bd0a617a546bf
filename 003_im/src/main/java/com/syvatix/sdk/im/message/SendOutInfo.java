/*
 * Builds the outgoing payload of a channel message from builder-supplied fields. Create turns
 * optional local file and thumbnail URIs into file infos, then derives the message content string
 * and the ext-info JSON, both chosen by message type. Create only fills fileInfo and
 * thumbnailFileInfo when the builder left them null, so caller-supplied infos pass through
 * untouched. The size helpers prefer a local file's length and fall back to the size stored in the
 * file info, and getFileTotalSize and the content strings both rely on them.
 */
package com.syvatix.sdk.im.message;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.utils.ExtUtil;
import com.syvatix.sdk.utils.LTLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Lombok generates the builder (toBuilder gives a copy to modify) and getters. Fields the builder
 * is not given stay null or false until Create fills some of them.
 */
@SuperBuilder(toBuilder = true)
@Getter
class SendOutInfo {

    private final String TAG = "SendOutInfo";

    /**
     * The channel ID is appended with no separator: chID "abc" gives "/Juiker/Channel/File/abc".
     */
    private final String IMAGE_REMOTE = "/Juiker/Channel/File/";
    private final String THUMBNAIL_REMOTE = "/Juiker/Channel/Thumbnail/";
    private String transID;
    private String chID;
    private LTChannelType chType;
    private LTMessageType msgType;
    private String msgCategory;
    private String parentMsgID;
    private String customInfo;
    private LTChannelRole toRoleID;

    private String storageID;
    private String storageDomain;
    private String endpointName;

    private Uri fileUri;
    private Uri thumbnailUri;
    private LTLocation location;
    private Map<String, Object> extInfoMap;
    private Map<String, Object> elastic;
    private List<LTTagUser> ltTagUsers;

    private LTReplyMessage replyMessage;

    private LTFileInfo fileInfo;
    private LTFileInfo thumbnailFileInfo;

    /**
     * Only matters together with a file-type msgType, as checked in isNeedUploadFile.
     */
    private boolean needUpload;

    private Long attribute;

    private File file;
    private File thumbnailFile;
    /**
     * For message types without a file this holds the caller's text, which createMsgContent
     * returns unchanged.
     */
    private String msgContent;
    private String extInfo;
    private String displayFilename;
    /**
     * Set only by getTagUserMap, as comma-joined user IDs.
     */
    private String msgTagUser;
    private String fileActionID;
    private String thumbnailActionID;

    // Resolves local files and remote file infos, then builds the message content and ext info.
    public SendOutInfo Create() {
        // The URI path is used directly as a local path; a null URI leaves the File null, which
        // later switches size lookups to the file info.
        file = fileUri != null ? new File(fileUri.getPath()) : null;
        thumbnailFile = thumbnailUri != null ? new File(thumbnailUri.getPath()) : null;
        if (fileInfo == null) {
            fileInfo = new LTFileInfo();
            // Remote name is transID, a dot, then what ExtUtil.getExtension returns for the local
            // name. With no local file the name stays null.
            fileInfo.setFilename(file != null ? transID + "." + ExtUtil.getExtension(file.getName()) : null);
            fileInfo.setRemoteFilePath(chID != null ? IMAGE_REMOTE + chID : null);
            // These conditionals copy the value either way, so a null storage ID, domain or
            // endpoint stays null.
            fileInfo.setStorageID(storageID != null ? storageID : null);
            fileInfo.setStorageDomain(storageDomain != null ? storageDomain : null);
            fileInfo.setEndpointName(endpointName != null ? endpointName : null);
        }

        // Thumbnail uses the same transID and storage fields but its own remote folder, so file
        // and thumbnail names can match without colliding.
        if (thumbnailFileInfo == null) {
            thumbnailFileInfo = new LTFileInfo();
            thumbnailFileInfo.setFilename(thumbnailFile != null ? transID + "." + ExtUtil.getExtension(thumbnailFile.getName()) : null);
            thumbnailFileInfo.setRemoteFilePath(chID != null ? THUMBNAIL_REMOTE + chID : null);
            thumbnailFileInfo.setStorageID(storageID != null ? storageID : null);
            thumbnailFileInfo.setStorageDomain(storageDomain != null ? storageDomain : null);
            thumbnailFileInfo.setEndpointName(endpointName != null ? endpointName : null);
        }

        // Must follow the file-info setup above, because both builders read fileInfo and
        // thumbnailFileInfo.
        msgContent = createMsgContent();
        extInfo = createExtInfo();

        return this;
    }

    private String createMsgContent() {
        String outInfo = "";
        long fileSize;
        // A null msgType throws NullPointerException here, since switching on a null enum does.
        switch (msgType) {
            case TYPE_IMAGE:
            case TYPE_VIDEO:
            case TYPE_VOICE:
            case TYPE_CONTACT:
            case TYPE_DOCUMENT:
            case TYPE_COMPANY_TEXT:
            case TYPE_MONITORING_SCREENSHOT:
                fileSize = getFileSize();
                // Values are concatenated as-is, e.g.
                // "file_name=t1.jpg&remote_path=/Juiker/Channel/File/abc&content_type=...". Empty
                // owner, domain or endpoint fields and a zero size are left out entirely.
                outInfo = "file_name=" + fileInfo.getFilename() + "&remote_path=" + fileInfo.getRemoteFilePath()
                        + "&content_type=" + ExtUtil.getMimeType(fileInfo.getFilename())
                        + (Strings.isNullOrEmpty(fileInfo.getStorageID()) ? "" : "&owner_id=" + fileInfo.getStorageID())
                        + (Strings.isNullOrEmpty(fileInfo.getStorageDomain()) ? "" : "&owner_domain=" + fileInfo.getStorageDomain())
                        + (Strings.isNullOrEmpty(fileInfo.getEndpointName()) ? "" : "&endpoint_name=" + fileInfo.getEndpointName())
                        + (fileSize != 0 ? "&file_size=" + fileSize : "");
                break;
            case TYPE_LOCATION:
                // Location details travel in ext info instead, via getBaseLocationMap.
                outInfo = "";
                break;
            case TYPE_ELASTIC:
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.disableHtmlEscaping().create();
                // A null or empty map gives null content rather than "{}". HTML escaping is off,
                // so characters such as < and = stay literal in the JSON.
                outInfo = (elastic == null || elastic.isEmpty()) ? null : gson.toJson(elastic);
                break;
            default:
                // Default keeps whatever msgContent already held, so text-like messages send the
                // caller's content.
                outInfo = this.msgContent;
                break;
        }

        return outInfo;
    }

    private String createExtInfo() {

        // A supplied extInfoMap is the same object that gets the added keys, so the caller's map
        // is modified.
        Map<String, Object> messageExtInfoMap = (extInfoMap == null) ? new HashMap<>() : extInfoMap;
        switch (msgType) {
            case TYPE_VIDEO:
            case TYPE_IMAGE:
            case TYPE_MONITORING_SCREENSHOT:
                // The "image" value uses the same query-style format as file content, built from
                // the thumbnail info.
                messageExtInfoMap.put("image", createThumbnailParam());
                break;
            case TYPE_CONTACT:
                // Contacts carry an image entry only when a local thumbnail file was given.
                if (thumbnailFile != null) {
                    messageExtInfoMap.put("image", createThumbnailParam());
                }
                break;
            case TYPE_STICKER:
                messageExtInfoMap = getBaseStickerMap(messageExtInfoMap);
                break;
            case TYPE_LOCATION:
                messageExtInfoMap = getBaseLocationMap(messageExtInfoMap);
                break;
            case TYPE_TEXT:
                messageExtInfoMap = getTagUserMap(messageExtInfoMap);
                break;

            default:
                break;
        }

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.disableHtmlEscaping().create();
        // An empty map yields null instead of "{}".
        return messageExtInfoMap.isEmpty() ? null : gson.toJson(messageExtInfoMap);
    }

    private Map<String, Object> getTagUserMap(Map<String, Object> messageExtInfoMap) {
        // A null or empty list leaves both the map and msgTagUser untouched. Otherwise the list
        // itself is stored and later serialized by Gson.
        if (ltTagUsers != null && !ltTagUsers.isEmpty()) {
            messageExtInfoMap.put("msgTagUser", ltTagUsers);
            // Example: users with IDs u1 and u2 give "u1,u2". The comma is skipped after the last
            // entry.
            this.msgTagUser = new String();
            for (int i = 0; i < ltTagUsers.size(); i++) {
                this.msgTagUser += ltTagUsers.get(i).userID;
                if (i != ltTagUsers.size() - 1) {
                    this.msgTagUser += ",";
                }
            }
        }
        return messageExtInfoMap;
    }

    private Map<String, Object> getBaseStickerMap(Map<String, Object> messageExtInfoMap) {
        Map<String, Object> stickerMap = (messageExtInfoMap == null) ? new HashMap<>() : messageExtInfoMap;

        // Brand ID and context domain come from the current credentials and overwrite any
        // same-named keys the caller set.
        stickerMap.put("brandID", LTCredentialManager.getInstance().getCredentials().getBrandID());
        stickerMap.put("domain", LTCredentialManager.getInstance().getCredentials().getContextDomain());
        return stickerMap;
    }

    private Map<String, Object> getBaseLocationMap(Map<String, Object> messageExtInfoMap) {
        Map<String, Object> locationMap = (messageExtInfoMap == null) ? new HashMap<>() : messageExtInfoMap;

        // Without a location the map is returned as given, so ext info may end up null.
        if (location != null) {
            locationMap.put("address", location.getAddress());
            locationMap.put("latitude", location.getLatitude());
            locationMap.put("longitude", location.getLongitude());
        }

        return locationMap;
    }

    private String createThumbnailParam() {
        long fileSize = getThumbnailFileSize();
        return "file_name=" + thumbnailFileInfo.getFilename() + "&remote_path=" + thumbnailFileInfo.getRemoteFilePath()
                + "&content_type=" + ExtUtil.getMimeType(thumbnailFileInfo.getFilename())
                + (Strings.isNullOrEmpty(thumbnailFileInfo.getStorageID()) ? "" : "&owner_id=" + thumbnailFileInfo.getStorageID())
                + (Strings.isNullOrEmpty(thumbnailFileInfo.getStorageDomain()) ? "" : "&owner_domain=" + thumbnailFileInfo.getStorageDomain())
                + (Strings.isNullOrEmpty(thumbnailFileInfo.getEndpointName()) ? "" : "&endpoint_name=" + thumbnailFileInfo.getEndpointName())
                + (fileSize != 0 ? "&file_size=" + fileSize : "");
    }

    private long getThumbnailFileSize() {
        // An existing local file wins even if the info records a different size, e.g. a 2048-byte
        // file reports 2048.
        if (thumbnailFile != null && thumbnailFile.exists()) {
            return thumbnailFile.length();
        }
        if (thumbnailFileInfo != null) {
            return thumbnailFileInfo.getFileSize();
        }
        // Returns 0 only when both sources are missing, which makes the content builders omit
        // file_size.
        return 0;
    }

    private long getFileSize() {
        if (file != null && file.exists()) {
            return file.length();
        }
        if (fileInfo != null) {
            return fileInfo.getFileSize();
        }
        return 0;
    }

    public Long getFileTotalSize() {
        long fileTotalSize = getFileSize() + getThumbnailFileSize();
        // Example: 1000 plus 0 returns 1000, while 0 plus 0 returns null instead of zero.
        return fileTotalSize == 0 ? null : fileTotalSize;
    }

    private String getDisplayDuration() {
        String displayDuration = "";
        try {
            switch (msgType) {
                case TYPE_VOICE:
                case TYPE_VIDEO:
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // file is null when no fileUri was given; the resulting NullPointerException
                    // is caught by the general catch below.
                    if (file.exists()) {
                        retriever.setDataSource(LTSDK.getContext(), Uri.fromFile(file));
                    } else {
                        retriever.setDataSource(LTSDK.getContext(), fileUri);
                    }
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long timeInMillisec = Long.parseLong(time);
                    retriever.release();
                    // Duration is parsed as milliseconds and reduced to whole seconds, e.g. 65000
                    // ms gives 65 s and formats as "1:05".
                    displayDuration = DateUtils.formatElapsedTime(timeInMillisec / 1000);
                    break;
                case TYPE_IMAGE:
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LTLog.e(TAG, "getDisplayDuration IllegalArgumentException " +  e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LTLog.e(TAG, "getDisplayDuration " +  e.toString());
        }

        // Any failure, including a missing duration key that makes parseLong throw, returns the
        // empty string.
        return displayDuration;
    }

    public boolean isNeedUploadFile() {
        // A missing msgType returns false rather than throwing.
        return getMsgType() != null && getMsgType().isFileMessage() && needUpload;
    }

    /**
     * These are written only through these setters once the object is built.
     */
    public void setFileActionID(String fileActionID) { this.fileActionID = fileActionID; }
    public void setThumbnailActionID(String thumbnailActionID) { this.thumbnailActionID = thumbnailActionID; }
}
