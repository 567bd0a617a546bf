package com.syvatix.sdk.im.message;

/**
 * The answer to, or push of, a channel marked read.
 */
public class LTMarkReadResponse extends LTMessageResponse {
}
