package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.queries.LTIQResponse;

/**
 * Reply of set_device_push_token; it carries nothing beyond success.
 */
public class LTUserPushTokenResponse extends LTIQResponse {
}
