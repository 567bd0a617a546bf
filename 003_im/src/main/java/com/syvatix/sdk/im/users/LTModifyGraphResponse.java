package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.message.LTMessageResponse;

/**
 * System push that the user graph changed; the change is in msgContent.
 */
public class LTModifyGraphResponse extends LTMessageResponse {
}
