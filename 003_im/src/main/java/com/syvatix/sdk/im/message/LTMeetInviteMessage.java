/*
 * Unlike most message types it has setters and a no-args constructor, so a JSON mapper such as
 * Jackson can create it empty and fill it field by field; getMsgType reports the incoming-meet
 * type.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * An invitation to a meeting; it is sent as JSON in the message content.
 */
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class LTMeetInviteMessage extends LTMessage {
    private String meetID;
    private String callerID;
    private String callerNickName;
    private String subject;

    @Override
    public LTMessageType getMsgType() {
        return LTMessageType.TYPE_MEET_INCOMING;
    }
}
