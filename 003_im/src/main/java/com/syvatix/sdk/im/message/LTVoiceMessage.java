/*
 * A voice message from voiceUri; it has no thumbnail because it extends LTFileMessage directly,
 * and it is typed TYPE_VOICE.
 */
package com.syvatix.sdk.im.message;

import android.net.Uri;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A voice message from a local file.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTVoiceMessage extends LTFileMessage {
    private Uri voiceUri;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_VOICE;
    }
}
