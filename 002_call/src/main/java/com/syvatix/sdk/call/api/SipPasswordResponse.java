/*
 * Reply to the SIP password request, adding a password and a device ID to the inherited return
 * code and message.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.response.LTResponse;

import lombok.Data;

@Data
public class SipPasswordResponse extends LTResponse {
    private String sipPassword;
    private String deviceID;
}
