package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.queries.LTIQResponse;

/**
 * Reply of set_device_notify_sound; it carries nothing beyond success.
 */
public class LTUserDeviceNotifySoundResponse extends LTIQResponse {
}
