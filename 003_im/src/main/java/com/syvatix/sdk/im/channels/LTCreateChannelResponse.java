package com.syvatix.sdk.im.channels;

/**
 * Reply and push of create_channel: the channel and its members.
 */
public class LTCreateChannelResponse extends LTChannelMemberActionResponse {
}
