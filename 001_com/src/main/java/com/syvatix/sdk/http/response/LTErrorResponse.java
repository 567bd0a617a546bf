/*
 * Error response that adds a nullable Long sysTime to the base response fields.
 */
package com.syvatix.sdk.http.response;

import lombok.Data;

@Data
public class LTErrorResponse extends LTResponse {

    private Long sysTime;

}
