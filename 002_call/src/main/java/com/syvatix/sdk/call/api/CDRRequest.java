/*
 * Request extending LTRequest that adds a long markTS and an int afterN.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.request.LTRequest;

import lombok.Data;

@Data
public class CDRRequest extends LTRequest {
    private long markTS;
    private int afterN;
}
