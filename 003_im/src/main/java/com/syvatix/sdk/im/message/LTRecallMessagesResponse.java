/*
 * A recall answer read by Jackson; recall_messages is mapped to a list of untyped objects, so
 * callers must cast or convert each entry themselves.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Getter;

/**
 * A recall's answer: first the list of messages being recalled, then each recalled message; also
 * the push of a recall.
 */
@Getter
public class LTRecallMessagesResponse extends LTMessageResponse {
    @JsonProperty("recall_messages")
    private List<Object> recallMessages;
}
