/*
 * A Lombok @Data body, so getters, setters, equals and hashCode are generated for both fields.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.request.LTRequest;

import lombok.Data;

/**
 * Body of the block-list requests: the user, and for block and unblock the user IDs in prefix.
 */
@Data
public class BlockCallRequest extends LTRequest {
    private String user;
    private CallPrefix prefix;
}
