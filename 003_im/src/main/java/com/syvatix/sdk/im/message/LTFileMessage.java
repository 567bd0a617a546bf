/*
 * Shared base of the file-bearing messages: subclasses add their local Uri fields and message
 * type, while this class holds the stored-file metadata and the upload flag. toBuilder is
 * redeclared abstract so that code holding only an LTFileMessage can copy it without knowing the
 * subclass.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.storage.LTFileInfo;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A message that carries a file in storage (fileInfo, set once sent or for a stored file).
 * needUpload makes a bundled (scheduled or broadcast) message upload its local file first.
 */
@Getter
@SuperBuilder(toBuilder = true)
public abstract class LTFileMessage extends LTMessage {
    private Map<String, Object> extInfo;
    private LTFileInfo fileInfo;
    private String displayFileName;
    private boolean needUpload;

    public abstract LTFileMessageBuilder<?, ?> toBuilder();
}
