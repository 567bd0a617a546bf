/*
 * Request to kick members out of a channel, using only the shared fields.
 */
package com.syvatix.sdk.im.channels;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
class KickMemberRequest extends ChannelRequest {
}
