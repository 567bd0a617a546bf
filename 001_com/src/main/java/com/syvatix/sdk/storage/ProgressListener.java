/*
 * Progress callback: the bytes so far, the total length, and whether all the bytes are through.
 */
package com.syvatix.sdk.storage;

public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
