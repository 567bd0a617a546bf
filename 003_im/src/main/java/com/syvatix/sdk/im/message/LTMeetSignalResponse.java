package com.syvatix.sdk.im.message;

/**
 * A meeting signal pushed to the user: answered, rejected, busy, timed out or ignored
 * (msgType 2502-2506).
 */
public class LTMeetSignalResponse extends LTMessageResponse {
}
