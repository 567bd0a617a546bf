package com.syvatix.sdk.im.channels;

/**
 * Reply and push of modify_role for one member: the member with the new role.
 */
public class LTMemberRoleResponse extends LTChannelMemberActionResponse {
}
