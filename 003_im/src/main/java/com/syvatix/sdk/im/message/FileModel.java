/*
 * Data holder that parserFileModel fills from key=value text; its Gson names match those same keys
 * for JSON.
 */
package com.syvatix.sdk.im.message;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
class FileModel {
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("remote_path")
    private String remotePath;
    @SerializedName("owner_domain")
    private String ownerDomain;
    @SerializedName("owner_id")
    private String ownerId;
    @SerializedName("content_type")
    private String contentType;
    /**
     * Primitive, so an unset or unparseable size reads as 0.
     */
    @SerializedName("file_size")
    private long fileSize;
    @SerializedName("endpoint_name")
    private String endpointName;

    public FileModel() {

    }
}
