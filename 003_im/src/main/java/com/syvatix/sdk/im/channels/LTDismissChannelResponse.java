package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMessageResponse;

/**
 * Reply and push of dismiss_channel; chID names the channel.
 */
public class LTDismissChannelResponse extends LTMessageResponse {
}
