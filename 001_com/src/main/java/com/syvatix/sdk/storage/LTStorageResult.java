/*
 * Lombok generates getters, setters, a builder and toString for these package-private fields. file
 * is transient, so Java serialization and Gson's default settings leave it out.
 */
package com.syvatix.sdk.storage;

import java.io.File;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * State of one action in a batch: its link, status and, while loading, the bytes done.
 */
@Getter
@Setter
@ToString
@Builder
public class LTStorageResult {
    int index;
    String id;
    String link;
    LTStorageManager.StorageStatus status;
    long loadingBytes;
    long totalLength;
    transient File file;
}
