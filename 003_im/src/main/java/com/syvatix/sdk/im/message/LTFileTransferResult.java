/*
 * A mutable Lombok @Data bean for one transfer: loadingBytes against totalLength gives the
 * progress, and fileType says whether the file or its thumbnail moved.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.storage.LTStorageManager;

import lombok.Data;

/**
 * The state of one upload of a file message, copied from the storage result by name.
 */
@Data
public class LTFileTransferResult {
    private String id;
    private String link;
    private LTStorageManager.StorageStatus status;
    private long loadingBytes;
    private long totalLength;
    private LTFileType fileType;
}
