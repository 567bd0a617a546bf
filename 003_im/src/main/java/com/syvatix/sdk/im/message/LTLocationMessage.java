/*
 * Carries one LTLocation plus optional extInfo; it is set only through the SuperBuilder and is
 * always typed as a location message.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A location message.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTLocationMessage extends LTMessage {
    private LTLocation location;
    private Map<String, Object> extInfo;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_LOCATION;
    }
}
