/*
 * Wraps an OkHttp request body so that writing it counts the bytes passing into the network sink
 * and reports each step to a ProgressListener. Content type and length come from the wrapped body,
 * and writeTo sends the wrapped body through a counting sink.
 */
package com.syvatix.sdk.storage;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Reports the bytes written so far of an upload to its listener, if it has one.
 */
public class UploadProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public UploadProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long contentLength = contentLength();
        // Okio.buffer collects the wrapped body's writes and passes them on in chunks, so the
        // listener fires once per chunk, not once per write call. The counter starts at 0 on every
        // writeTo, so a retried request counts from the start again.
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (progressListener != null) {
                    // done is true only when the count reaches the length. With an unknown length
                    // of -1 it never becomes true.
                    progressListener.update(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        });
        requestBody.writeTo(progressSink);
        // Without this flush the last buffered bytes would never reach sink and the final update
        // would not fire. progressSink is not closed, because closing it would also close the sink
        // that OkHttp owns.
        progressSink.flush();
    }
}
