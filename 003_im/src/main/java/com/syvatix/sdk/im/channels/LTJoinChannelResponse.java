package com.syvatix.sdk.im.channels;

/**
 * Reply and push of answer_invitation: the members who joined.
 */
public class LTJoinChannelResponse extends LTChannelMemberActionResponse {
}
