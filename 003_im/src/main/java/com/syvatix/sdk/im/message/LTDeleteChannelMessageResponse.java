package com.syvatix.sdk.im.message;

/**
 * The answer to, or push of, a deletion of a channel's messages.
 */
public class LTDeleteChannelMessageResponse extends LTMessageResponse {
}
