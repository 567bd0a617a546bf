/*
 * Extends LTIQResponse with markTS, chID, count and a list of vote responses, matching the message
 * query's shape.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.message.LTCreateVoteResponse;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryVoteResponse extends LTIQResponse {
    long markTS;
    String chID;
    int count;
    List<LTCreateVoteResponse> votes;
}
