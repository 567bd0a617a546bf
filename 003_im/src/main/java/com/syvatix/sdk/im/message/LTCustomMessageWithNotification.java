/*
 * Mirrors the no-notification custom message but adds extInfo; there are no setters, so fields
 * come only from the SuperBuilder, and getMsgType always reports the with-notify custom type.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A custom message that raises a notification; msgCategory names its kind.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTCustomMessageWithNotification extends LTMessage {
    private String msgContent;
    private Map<String, Object> extInfo;
    private String msgCategory;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY;
    }
}
