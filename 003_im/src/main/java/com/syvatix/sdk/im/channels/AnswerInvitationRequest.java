/*
 * Request body for answering a channel invitation, adding agree, joinMethod and byWho to the
 * shared channel fields.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
class AnswerInvitationRequest extends ChannelRequest {
    private int agree;
    private LTJoinMethod joinMethod;
    private String byWho;
}
