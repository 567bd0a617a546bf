package com.syvatix.sdk.im.message;

/**
 * A news message pushed to the user (msgType 1202, 1204).
 */
public class LTNewsMessageResponse extends LTMessageResponse {
}
