/*
 * A sticker message with msgContent and optional extInfo; it is built through the SuperBuilder and
 * always typed TYPE_STICKER.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A sticker message.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTStickerMessage extends LTMessage {
    private String msgContent;
    private Map<String, Object> extInfo;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_STICKER;
    }
}
