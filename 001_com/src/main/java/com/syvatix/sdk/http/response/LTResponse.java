/*
 * Lombok-generated accessors; subclasses inherit both fields and, where they use callSuper, their
 * equality.
 */
package com.syvatix.sdk.http.response;

import lombok.Data;

/**
 * Common answer fields: returnCode 0 is success.
 */
@Data
public class LTResponse {
    private int returnCode;
    private String returnMsg;
}
