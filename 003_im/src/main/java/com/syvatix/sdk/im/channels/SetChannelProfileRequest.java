/*
 * Request for channel profile changes; because the fields are strings or boxed, a caller can set
 * just one, such as ranking, while the others stay null.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Changes one profile field of channel chID; boxed numbers stay null, and unsent, when unset.
 */
@Data
@SuperBuilder
@NoArgsConstructor
class SetChannelProfileRequest extends ChannelRequest {
    private String subject;
    private String chExtProperties;
    private Integer customAttr;
    private Integer ranking;
    private String profileImageID;
}
