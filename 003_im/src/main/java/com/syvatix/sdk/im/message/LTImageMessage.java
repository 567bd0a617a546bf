/*
 * An image message with two local sources, imageUri and thumbnailUri, next to the stored
 * thumbnailFileInfo it inherits; getMsgType fixes the image type.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * An image message with its thumbnail, from local files.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTImageMessage extends LTThumbnailFileMessage {
    private Uri imageUri;
    private Uri thumbnailUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_IMAGE;
    }
}
