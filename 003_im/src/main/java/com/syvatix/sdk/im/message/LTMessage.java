package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.im.channels.LTChannelType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A LTMessage model class to represent a message. This is the base class of all message types in
 * this SDK.
 */
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
@Getter
public abstract class LTMessage {
    /**
     * Identifies this message within its channel. The fields have no setters, so a copy with
     * changes has to go through toBuilder.
     */
    private String transID;
    private String chID;
    private LTChannelType chType;
    /**
     * The message being replied to, or null when this message is not a reply.
     */
    private LTReplyMessage replyMessage;
    private String parentMsgID;
    private String customInfo;
    private LTChannelRole toRoleID;

    /**
     * Get message type.
     *
     * @return A LTMessageType object.
     */
    public abstract LTMessageType getMsgType();

    /**
     * Get message builder.
     *
     * @return A LTMessageBuilder object.
     */
    public abstract LTMessageBuilder<?, ?> toBuilder();
}
