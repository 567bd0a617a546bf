/*
 * Request to change the channel roles of one or more members, with affID and roleID both typed
 * LTChannelRole and an optional showUserExtInfo flag.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
class SetMemberRoleRequest extends ChannelRequest {
    /**
     * One member ID (String) or several (List of String); both forms are sent as given.
     */
    private Object memberUserID;
    private LTChannelRole affID;
    private LTChannelRole roleID;
    private Boolean showUserExtInfo;
}
