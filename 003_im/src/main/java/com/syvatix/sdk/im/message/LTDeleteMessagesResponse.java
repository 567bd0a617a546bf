package com.syvatix.sdk.im.message;

/**
 * The answer to, or push of, a deletion of messages.
 */
public class LTDeleteMessagesResponse extends LTMessageResponse {
}
