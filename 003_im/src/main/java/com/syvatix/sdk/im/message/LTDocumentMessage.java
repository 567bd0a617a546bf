/*
 * A file message whose source is fileUri; the stored-file fields and needUpload come from
 * LTFileMessage, and getMsgType fixes the document type.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A document message from a local file.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTDocumentMessage extends LTFileMessage {
    private Uri fileUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_DOCUMENT;
    }
}
