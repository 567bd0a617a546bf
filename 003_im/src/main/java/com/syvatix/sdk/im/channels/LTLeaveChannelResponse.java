package com.syvatix.sdk.im.channels;

/**
 * Reply and push of leave_channel: the members who left.
 */
public class LTLeaveChannelResponse extends LTChannelMemberActionResponse {
}
