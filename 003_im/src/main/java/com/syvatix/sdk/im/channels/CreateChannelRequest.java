/*
 * Request to create a channel, adding its type, subject and canJoin flag to the shared fields.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
public class CreateChannelRequest extends ChannelRequest {
    private LTChannelType chType;
    private String subject;
    private boolean canJoin;
}
