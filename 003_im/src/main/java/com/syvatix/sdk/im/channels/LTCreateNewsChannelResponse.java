package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMessageResponse;

/**
 * Push of a new public or corp news channel.
 */
public class LTCreateNewsChannelResponse extends LTMessageResponse {
}
