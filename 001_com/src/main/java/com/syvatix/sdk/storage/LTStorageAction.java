/*
 * Immutable action built only through Lombok's builder. The factories set a random id and the
 * action type, and take the location either from separate arguments or from an LTFileInfo. Gson
 * writes every field under a snake-case name, and the local file is transient so it never enters
 * the JSON.
 */
package com.syvatix.sdk.storage;

import com.google.gson.annotations.SerializedName;
import com.syvatix.sdk.utils.ExtUtil;

import java.io.File;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * One storage step, sent as JSON to the storage API. actionType: 1 upload link, 2 download link,
 * 3 upload, 4 download, 5 delete. The file stays on the device.
 */
@Getter
@ToString
@Builder(toBuilder = true)
public class LTStorageAction {
    private static final int ACTION_UPLOAD = 3;
    private static final int ACTION_DELETE = 5;

    /**
     * A random UUID per action, which lets a batch answer pair each link with its action.
     */
    private String id;
    @SerializedName("action_type")
    private int actionType;
    @SerializedName("owner_id")
    private String ownerId;
    @SerializedName("owner_domain")
    private String ownerDomain;
    @SerializedName("endpoint_name")
    private String endpointName;
    @SerializedName("remote_path")
    private String remotePath;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("content_type")
    private String contentType;
    /**
     * Boxed so that a delete action leaves it null; Gson omits null fields by default.
     */
    @SerializedName("file_size")
    private Long fileSize;
    @SerializedName("expire_seconds")
    private int expireSeconds;
    /**
     * transient keeps Gson from serializing it; only the upload factories set it.
     */
    private transient File file;

    /**
     * Sets no owner ID or domain, unlike the LTFileInfo variant. file must be non-null, and
     * file.length() is 0 for a missing file.
     */
    public static LTStorageAction createUploadFileAction(String remotePath, String fileName, String contentType, File file, String endpointName, int waitSeconds) {
        return LTStorageAction.builder()
                .id(UUID.randomUUID().toString())
                .actionType(ACTION_UPLOAD)
                .remotePath(remotePath)
                .fileName(fileName)
                .contentType(contentType)
                .file(file)
                .fileSize(file.length())
                .endpointName(endpointName)
                .expireSeconds(waitSeconds)
                .build();
    }

    /**
     * Uploads file to where fileInfo says; without a content type there, the one of its name.
     */
    public static LTStorageAction createUploadFileAction(LTFileInfo fileInfo, File file, int waitSeconds) {
        // Starts from the LTFileInfo fields, then adds the local file and its current length; any
        // size held in fileInfo is ignored.
        return fromFileInfo(fileInfo, ACTION_UPLOAD, waitSeconds).file(file).fileSize(file.length()).build();
    }

    public static LTStorageAction createDeleteFileAction(LTFileInfo fileInfo, int waitSeconds) {
        // Carries no file and no size, so the JSON holds only the location.
        return fromFileInfo(fileInfo, ACTION_DELETE, waitSeconds).build();
    }

    /**
     * Returns the builder rather than an action, so callers can add upload fields before build.
     */
    private static LTStorageActionBuilder fromFileInfo(LTFileInfo fileInfo, int actionType, int waitSeconds) {
        // A null content type falls back to the one ExtUtil gives for the file name.
        String contentType = fileInfo.getFileContentType();
        return LTStorageAction.builder()
                .id(UUID.randomUUID().toString())
                .actionType(actionType)
                .ownerId(fileInfo.getStorageID())
                .ownerDomain(fileInfo.getStorageDomain())
                .endpointName(fileInfo.getEndpointName())
                .remotePath(fileInfo.getRemoteFilePath())
                .fileName(fileInfo.getFilename())
                .contentType(contentType != null ? contentType : ExtUtil.getMimeType(fileInfo.getFilename()))
                .expireSeconds(waitSeconds);
    }
}
