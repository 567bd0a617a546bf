package com.syvatix.sdk.im.channels;

/**
 * Reply and push of kick_member: the members kicked out.
 */
public class LTKickMemberResponse extends LTChannelMemberActionResponse {
}
