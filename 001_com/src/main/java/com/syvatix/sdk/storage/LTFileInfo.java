/*
 * Lombok data class with a builder that describes a stored file, plus helpers for avatars.
 * FileData is the compact JSON form stored in a profile, and formatProfileImageID parses that JSON
 * back into an LTFileInfo. putProfileImageFileInfo adds the parsed form beside the raw ID in a map
 * of changed fields.
 */
package com.syvatix.sdk.storage;

import com.syvatix.sdk.utils.DataObjectMapper;

import java.io.IOException;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file kept in storage: where it lies (remote path, storage owner, domain and endpoint), its
 * name, content type and size.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LTFileInfo {
    private String storageID;
    private String storageDomain;
    private String endpointName;
    private String remoteFilePath;
    private String filename;
    private String fileContentType;
    private long fileSize;
    private long updateTime;

    /**
     * The JSON that a user's profileID or a channel's profileImageID holds for an uploaded
     * avatar; its names are those of LTFileInfo, so it reads back as one.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FileData {
        private String storageID;
        private String storageDomain;
        private String filename;
        private long updateTime;
    }

    /**
     * The avatar of ownerId (a user or channel ID) stored by the storage owner systemId as
     * fileName, which starts with ownerId.
     */
    public static FileData formatFileDataForProfile(String systemId, String storageDomain, String ownerId, String fileName, long expireTime) {
        // systemId becomes FileData's storageID and expireTime becomes its updateTime.
        return new FileData(systemId, storageDomain, fileName, expireTime);
    }

    /**
     * The file that a profile image ID (FileData JSON) names; null when the ID is empty or not
     * such JSON. ownerId is the user or channel whose avatar it is.
     */
    public LTFileInfo formatProfileImageID(String profileImageID, String ownerId, long time) {
        if (profileImageID == null || profileImageID.isEmpty()) {
            return null;
        }
        try {
            // FileData's four names fill the matching LTFileInfo fields; the endpoint, path, type
            // and size keep their defaults unless the JSON holds them.
            LTFileInfo fileInfo = DataObjectMapper.getInstance().readValue(profileImageID, LTFileInfo.class);
            // A value of 0 means the JSON had no updateTime, so time fills it; a stored value
            // wins.
            if (fileInfo.getUpdateTime() == 0) {
                fileInfo.setUpdateTime(time);
            }
            return fileInfo;
        } catch (IOException e) {
            // Only an IOException from the parse is turned into null.
            return null;
        }
    }

    /**
     * Gives the profile image ID that changed fields hold under idKey also as the LTFileInfo of
     * ownerId, under "profileImageFileInfo".
     */
    public static void putProfileImageFileInfo(Map<String, Object> profile, String idKey, String ownerId) {
        Object profileImageID = profile.get(idKey);
        // Only a String ID is parsed; a missing key or a value of another type leaves the map
        // unchanged.
        if (profileImageID instanceof String) {
            // Overwrites any earlier entry and puts null when the ID is empty or cannot be parsed,
            // so the map must accept null values. The current time fills a missing updateTime.
            profile.put("profileImageFileInfo", new LTFileInfo().formatProfileImageID(
                    (String) profileImageID, ownerId, System.currentTimeMillis()));
        }
    }
}
