/*
 * Reuses LTVoteOption, so each option comes with its msgID, text and votingCount.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.message.LTVoteOption;

import java.util.List;

import lombok.Data;

/**
 * The vote options asked for by their message IDs.
 */
@Data
public class LTQueryVoteOptionResponse extends LTIQResponse {
    List<LTVoteOption> options;
}
