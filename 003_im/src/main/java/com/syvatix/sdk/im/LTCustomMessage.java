/*
 * A message carrying a free-form content string and a Long of customize bits. It reports
 * TYPE_CUSTOM_CONTENT_MESSAGE however it was built, and Lombok adds getters and a toBuilder copy.
 */
package com.syvatix.sdk.im;

import com.syvatix.sdk.im.message.LTMessage;
import com.syvatix.sdk.im.message.LTMessageType;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(toBuilder = true)
public class LTCustomMessage extends LTMessage {
    private String msgContent;
    private Long customizeBits;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_CUSTOM_CONTENT_MESSAGE;
    }
}
