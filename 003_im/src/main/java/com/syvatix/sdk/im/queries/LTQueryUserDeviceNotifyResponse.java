/*
 * Extends LTIQResponse with one user notify-data object; @Data generates getters and setters.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.users.LTUserNotifyData;

import lombok.Data;

@Data
public class LTQueryUserDeviceNotifyResponse extends LTIQResponse {
    LTUserNotifyData notifyData;
}
