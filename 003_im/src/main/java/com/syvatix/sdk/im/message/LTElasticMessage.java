/*
 * A message whose body is the elastic map; it is built only through the SuperBuilder, and
 * getMsgType always reports the elastic type.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A message whose content is a JSON object (elastic).
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTElasticMessage extends LTMessage {
    private Map<String, Object> elastic;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_ELASTIC;
    }
}
