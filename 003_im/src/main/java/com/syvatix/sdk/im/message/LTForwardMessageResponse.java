package com.syvatix.sdk.im.message;

/**
 * The answer to a forward of messages.
 */
public class LTForwardMessageResponse extends LTMessageResponse {
}
