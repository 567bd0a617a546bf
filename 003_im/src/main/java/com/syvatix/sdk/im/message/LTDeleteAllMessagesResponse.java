package com.syvatix.sdk.im.message;

/**
 * The answer to, or push of, a deletion of all of a user's messages.
 */
public class LTDeleteAllMessagesResponse extends LTMessageResponse {
}
