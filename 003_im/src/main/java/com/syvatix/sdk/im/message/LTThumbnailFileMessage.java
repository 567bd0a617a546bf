/*
 * Adds the stored thumbnail's LTFileInfo to a file message; toBuilder is redeclared so that copies
 * keep the thumbnail builder methods.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.storage.LTFileInfo;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A file message that also carries a thumbnail.
 */
@Getter
@SuperBuilder(toBuilder = true)
public abstract class LTThumbnailFileMessage extends LTFileMessage {
    private LTFileInfo thumbnailFileInfo;

    public abstract LTThumbnailFileMessageBuilder<?, ?> toBuilder();
}
