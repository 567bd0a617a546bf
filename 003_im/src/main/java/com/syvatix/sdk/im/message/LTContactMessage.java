/*
 * Thumbnail file message for a shared contact, keeping contact and thumbnail Uris and always
 * reporting TYPE_CONTACT as its type.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class LTContactMessage extends LTThumbnailFileMessage {
    private Uri contactUri;
    private Uri thumbnailUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_CONTACT;
    }
}
