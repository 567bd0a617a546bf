package com.syvatix.sdk.im.channels;

/**
 * Reply and push of modify_role for several members (v2): the members with the new role.
 */
public class LTSetChannelMemberProfileResponse extends LTChannelMemberActionResponse {
}
