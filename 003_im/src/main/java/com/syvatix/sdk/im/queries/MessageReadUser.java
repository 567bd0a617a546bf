/*
 * Pairs a user ID with a long readTime; @Data provides accessors, equals and hashCode.
 */
package com.syvatix.sdk.im.queries;

import lombok.Data;

@Data
public class MessageReadUser {
    String userID;
    long readTime;
}
