/*
 * Common answer fields plus an access token; equality also covers the inherited fields.
 */
package com.syvatix.sdk.http.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LTAccessTokenResponse extends LTResponse {
    private String accessToken;
}
