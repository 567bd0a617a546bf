package com.syvatix.sdk.im.message;

/**
 * A scheduled message or vote that has come due (msgType 204, 206).
 */
public class LTScheduledInDueTimeMessageResponse extends LTMessageResponse {
}
