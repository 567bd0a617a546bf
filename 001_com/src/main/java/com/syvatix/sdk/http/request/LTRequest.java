/*
 * Lombok makes both fields mutable and adds equality and toString over them.
 */
package com.syvatix.sdk.http.request;

import lombok.Data;

/**
 * Body of the calls made for one user and device: {"userID","uuid"}.
 */
@Data
public class LTRequest {
    private String userID;
    private String uuid;
}
