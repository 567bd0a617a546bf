/*
 * Pairs a message ID with its read count; @Data generates accessors, equals and hashCode.
 */
package com.syvatix.sdk.im.queries;

import lombok.Data;

@Data
public class MessageReadCount {
    String msgID;
    int readCount;
}
