package com.syvatix.sdk.im.channels;

/**
 * Reply and push of invite_member: the invited members.
 */
public class LTInviteMemberResponse extends LTChannelMemberActionResponse {
}
