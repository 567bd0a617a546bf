/*
 * createCustomAttr has to run before toJsonString so that customInfo travels inside customAttr
 * rather than as the base field.
 */
package com.syvatix.sdk.im.message;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Recalls the messages msgIDs; silentMode recalls them without a notice to the channel.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class RecallMessagesRequest extends MessageRequestAbstract {
    private List<String> msgIDs;
    private boolean silentMode;
    private Map<String, Object> customAttr;

    /**
     * Moves customInfo into customAttr, where the server takes it for the recall.
     */
    public void createCustomAttr() {
        // Without customInfo, customAttr stays as it was, possibly null; singletonMap makes an
        // immutable one-entry map, and clearing customInfo keeps the value in one place only.
        if (getCustomInfo() != null) {
            customAttr = Collections.singletonMap("customInfo", getCustomInfo());
            setCustomInfo(null);
        }
    }
}
