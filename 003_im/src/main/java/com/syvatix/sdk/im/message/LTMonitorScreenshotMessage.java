/*
 * Monitoring screenshot with file and thumbnail Uris; its type counts as a file message in
 * isFileMessage, unlike other monitoring types.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder(toBuilder = true)
@Getter
public class LTMonitorScreenshotMessage extends LTThumbnailFileMessage {
    private Uri fileUri;
    private Uri thumbnailUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_MONITORING_SCREENSHOT;
    }
}
