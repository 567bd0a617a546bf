/*
 * Request to invite members to a channel, with an optional joinMethod.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
class InviteMemberRequest extends ChannelRequest {
    private LTJoinMethod joinMethod;
}
