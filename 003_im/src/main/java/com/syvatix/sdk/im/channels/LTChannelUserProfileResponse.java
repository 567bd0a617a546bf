package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMessageResponse;

/**
 * Push of a change of a member's profile in a channel; the change is in msgContent.
 */
public class LTChannelUserProfileResponse extends LTMessageResponse {
}
