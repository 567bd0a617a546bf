/*
 * Wraps an LTMeetInfo from the video package so that a meeting travels as a chat message; it is
 * built through the SuperBuilder, and getMsgType always reports the meet type.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.video.LTMeetInfo;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A scheduled meeting's message: the meeting and its extInfo.
 */
@Getter
@SuperBuilder(toBuilder = true)
public class LTMeetInfoMessage extends LTMessage {
    private LTMeetInfo meetInfo;
    private Map<String, Object> extInfo;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_MEET;
    }
}
