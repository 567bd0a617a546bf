/*
 * A mutable @Data bean; recallTime is a boxed Long, so it can be null when no time is set.
 */
package com.syvatix.sdk.im.message;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Who recalled a message and when, with the customAttr given to the recall.
 */
@Data
@NoArgsConstructor
public class LTRecallStatus {
    private String recallUserID;
    private Long recallTime;
    private Map<String, Object> customAttr;
}
