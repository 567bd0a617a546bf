/*
 * A video message with local videoUri and thumbnailUri; the stored file and thumbnail info come
 * from its parents, and getMsgType fixes TYPE_VIDEO.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A video message with its thumbnail, from local files.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTVideoMessage extends LTThumbnailFileMessage {
    private Uri videoUri;
    private Uri thumbnailUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_VIDEO;
    }
}
