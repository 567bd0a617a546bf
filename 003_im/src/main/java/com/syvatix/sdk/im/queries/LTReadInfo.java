/*
 * Holds a user ID with two long read-time values; @Data generates accessors.
 */
package com.syvatix.sdk.im.queries;

import lombok.Data;

@Data
public class LTReadInfo {
    String userID;

    long lastReadTime;
    long userReadTime;
}
