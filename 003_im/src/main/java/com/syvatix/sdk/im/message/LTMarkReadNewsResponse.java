package com.syvatix.sdk.im.message;

/**
 * The answer to, or push of, a news message marked read.
 */
public class LTMarkReadNewsResponse extends LTMessageResponse {
}
