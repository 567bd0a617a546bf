/*
 * Has the same shape as LTPostBackMessage but reports TYPE_POSTBACK_TEXT, so only the type tells
 * the two apart.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A postback text message.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTPostBackTextMessage extends LTMessage {
    private String msgContent;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_POSTBACK_TEXT;
    }
}
