/*
 * Extends LTIQResponse with markTS, chID, count and a list of message responses; Lombok @Data
 * generates accessors.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.message.LTMessageResponse;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryMessageResponse extends LTIQResponse {
    long markTS;
    String chID;
    int count;
    List<LTMessageResponse> messages;
}
