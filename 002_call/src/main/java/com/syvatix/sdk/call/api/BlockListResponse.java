/*
 * Lombok-generated accessors expose result, the CallPrefix holding the returned user IDs, next to
 * LTResponse's fields.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.response.LTResponse;

import lombok.Data;

/**
 * Answer of getCallPermission: {"returnCode":0,"result":{"userIDs":[...]}}.
 */
@Data
public class BlockListResponse extends LTResponse {
    private CallPrefix result;
}
