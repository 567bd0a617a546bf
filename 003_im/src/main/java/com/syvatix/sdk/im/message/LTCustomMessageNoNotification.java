/*
 * Fields are set only through the Lombok SuperBuilder, since only getters are generated, and
 * getMsgType always reports the no-notify custom type whatever the content holds.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A custom message that raises no notification; msgCategory names its kind.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTCustomMessageNoNotification extends LTMessage {
    private String msgContent;
    private String msgCategory;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY;
    }
}
