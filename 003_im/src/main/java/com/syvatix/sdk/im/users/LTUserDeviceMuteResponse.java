package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.queries.LTIQResponse;

/**
 * Reply of set_device_mute; it carries nothing beyond success.
 */
public class LTUserDeviceMuteResponse extends LTIQResponse {
}
