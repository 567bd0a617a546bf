/*
 * A monitoring record for a download or export; getMsgType always returns TYPE_MONITORING_SAVE,
 * which Jackson writes as 224.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder(toBuilder = true)
@Getter
public class LTMonitorSaveMessage extends LTMessage {

    private String msgContent;
    private Map<String, Object> extInfo;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_MONITORING_SAVE;
    }
}
