/*
 * Lombok-generated accessors, equality and toString around the single licence key.
 */
package com.syvatix.sdk.http.request;

import lombok.Data;

@Data
public class License {
    private String licenseKey;
}
