package com.syvatix.sdk.im.message;

/**
 * A scheduled send: its ack, or the push that one was scheduled (msgType 205).
 */
public class LTScheduledMessageResponse extends LTMessageResponse {
}
