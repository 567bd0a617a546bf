/*
 * Adds the member's userID to the inherited privilege fields, with Lombok accessors.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;

/**
 * A member's privileges in a channel.
 */
@Data
public class LTMemberPrivilege extends LTUserPrivilege {
    String userID;
}
