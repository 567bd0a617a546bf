/*
 * A text message with optional extInfo and a list of tagged users; all three are set only through
 * the SuperBuilder, and getMsgType always returns TYPE_TEXT.
 */
package com.syvatix.sdk.im.message;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A text message; tagUsers are the users it tags.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTTextMessage extends LTMessage {
    private String msgContent;
    private Map<String, Object> extInfo;
    private List<LTTagUser> tagUsers;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_TEXT;
    }
}
